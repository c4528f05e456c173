/*
 * Creates or edits one vehicle row in the SQLite table "fahrzeug", with checks on the input.
 * onCreate looks for an "ID" intent extra: with it, the row is loaded into the fields; without it,
 * the fields start blank, the archive button is hidden and existingVehicle is cleared, which later
 * hides the delete menu item. When the maker field loses focus, onFocusChange gives the type field
 * a model list that matches the typed brand. OnClickSave checks the fields, then updates or
 * inserts the row and opens Messung with its id. Deleting removes the vehicle's "fahrt" rows
 * first, then the vehicle. The GPS helper runs only while the screen is resumed.
 */
package de.AllaLia;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import java.util.Date;

public class neuesfahrzeug extends AppCompatActivity implements View.OnFocusChangeListener
{

	/**
	 * Suggestions for the maker field's dropdown. onFocusChange matches the typed text,
	 * lowercased, against its own fixed strings, so only some of these brands lead to a model
	 * list; any other brand leaves the type field with no suggestions.
	 */
	private static final String brands[] = new String[]{
		"Abarth",
		"AC",
		"Acura",
		"Aixam",
		"Alfa Romeo",
		"ALPINA",
		"Artega",
		"Asia Motors",
		"Aston Martin",
		"Audi",
		"Austin",
		"Austin Healey",
		"Bentley",
		"BMW",
		"Borgward",
		"Brilliance",
		"Bugatti",
		"Buick",
		"Cadillac",
		"Casalini",
		"Caterham",
		"Chatenet",
		"Chevrolet",
		"Chrysler",
		"Citroën",
		"Cobra",
		"Corvette",
		"Dacia",
		"Daewoo",
		"Daihatsu",
		"DeTomaso",
		"Dodge",
		"Donkervoort",
		"DS Automobiles",
		"Ferrari",
		"Fiat",
		"Fisker",
		"Ford",
		"GAC Gonow",
		"Gemballa",
		"GMC",
		"Grecav",
		"Hamann",
		"Holden",
		"Honda",
		"Hummer",
		"Hyundai",
		"Infiniti",
		"Isuzu",
		"Iveco",
		"Jaguar",
		"Jeep",
		"Kia",
		"Koenigsegg",
		"KTM",
		"Lada",
		"Lamborghini",
		"Lancia",
		"Land Rover",
		"Landwind",
		"Lexus",
		"Ligier",
		"Lincoln",
		"Lotus",
		"Mahindra",
		"Maserati",
		"Maybach",
		"Mazda",
		"McLaren",
		"Mercedes-Benz",
		"MG",
		"Microcar",
		"MINI",
		"Mitsubishi",
		"Morgan",
		"Nissan",
		"NSU",
		"Oldsmobile",
		"Opel",
		"Pagani",
		"Peugeot",
		"Piaggio",
		"Plymouth",
		"Pontiac",
		"Porsche",
		"Proton",
		"Renault",
		"Rolls-Royce",
		"Rover",
		"Ruf",
		"Saab",
		"Santana",
		"Seat",
		"Skoda",
		"Smart",
		"speedART",
		"Spyker",
		"Ssangyong",
		"Subaru",
		"Suzuki",
		"Talbot",
		"Tata",
		"TECHART",
		"Tesla",
		"Toyota",
		"Trabant",
		"Triumph",
		"TVR",
		"Volkswagen",
		"Volvo",
		"Wartburg",
		"Westfield",
		"Wiesmann"
	};
	/**
	 * Model lists for the type field. Each one is chosen in onFocusChange from the lowercased
	 * brand text and wrapped in a new ArrayAdapter each time the maker field loses focus.
	 */
	private static final String audiModels[] = new String[]{"100","200","80","90","A1","A2","A3","A4","A4 Allroad","A5","A6","A6 Allroad","A7","A8","Cabriolet","Coupé","Q2","Q3","Q5","Q7","QUATTRO","R8","RS2","RS3","RS4","RS5","RS6","RS7","RSQ3","S1","S2","S3","S4","S5","S6","S7","S8","SQ5","SQ7","TT","TT","TT RS","TTS","V8"};
	private static final String mercedesModels[] = new String[]{"190","200","220","230","240","250","260","270","280","290","300","320","350","380","400","416","420","450","500","560","600","A-Klasse","A 140","A 150","A 160","A 170","A 180","A 190","A 200","A 210","A 220","A 250","A 45 AMG","AMG GT","AMG GT S","B-Klasse","B 150","B 160","B 170","B 180","B 200","B 220","B 250","B Electric Drive","CE-Klasse","CE 200","CE 220","CE 230","CE 280","CE 300","CE 320","Citan","C-Klasse","C 160","C 180","C 200","C 220","C 230","C 240","C 250","C 270","C 280","C 300","C 30 AMG","C 320","C 32 AMG","C 350","C 36 AMG","C 400","C 43 AMG","C 450 AMG","C 55 AMG","C 63 AMG","CLA-Klasse","CLA 180","CLA 180 Shooting Brake","CLA 200","CLA 200 Shooting Brake","CLA 220","CLA 220 Shooting Brake","CLA 250","CLA 250 Shooting Brake","CLA 45 AMG","CLA 45 AMG Shooting Brake","CLA Shooting Brake","CLC-Klasse","CLC 160","CLC 180","CLC 200","CLC 220","CLC 230","CLC 250","CLC 350","CLK-Klasse","CLK 200","CLK 220","CLK 230","CLK 240","CLK 270","CLK 280","CLK 320","CLK 350","CLK 430","CLK 500","CLK 55 AMG","CLK 63 AMG","CL-Klasse","CL 160","CL 180","CL 200","CL 220","CL 230","CL 320","CL 420","CL 500","CL 55 AMG","CL 600","CL 63 AMG","CL 65 AMG","CLS-Klasse","CLS 220","CLS 220 Shooting Brake","CLS 250","CLS 250 Shooting Brake","CLS 280","CLS 300","CLS 320","CLS 350","CLS 350 Shooting Brake","CLS 400","CLS 400 Shooting Brake","CLS 500","CLS 500 Shooting Brake","CLS 55 AMG","CLS 63 AMG","CLS 63 AMG Shooting Brake","CLS Shooting Brake","E-Klasse","E 200","E 220","E 230","E 240","E 250","E 260","E 270","E 280","E 290","E 300","E 320","E 350","E 36 AMG","E 400","E 420","E 430","E 43 AMG","E 50","E 500","E 55 AMG","E 60 AMG","E 63 AMG","G-Klasse","G 230","G 240","G 250","G 270","G 280"};
	private static final String volkswagenModels[] = new String[]{"181","Amarok","Beetle","Bora","Buggy","Caddy","CC","Corrado","Crafter","Eos","Fox","Golf","Golf","Golf Plus","Golf Sportsvan","Iltis","Jetta","Käfer","Karmann Ghia","LT","Lupo","New Beetle","Passat","Passat","Passat CC","Phaeton","Polo","Routan","Santana","Scirocco","Sharan","T1","T2","T3","T3 andere","T3 Caravelle","T3 Kombi","T3 Multivan","T4","T4 andere","T4 California","T4 Caravelle","T4 Kombi","T4 Multivan","T5","T5 andere","T5 California","T5 Caravelle","T5 Kombi","T5 Multivan","T5 Shuttle","T5 Transporter","T6","T6 andere","T6 California","T6 Caravelle","T6 Kombi","T6 Multivan","T6 Transporter","Taro","Tiguan","Touareg","Touran"};
	private static final String bmwModels[] = new String[]{"1er Reihe","114","116","118","120","123","125","130","135","1er M Coupé","2002","2er Reihe","214 Active Tourer","214 Gran Tourer","216","216 Active Tourer","216 Gran Tourer","218","218 Active Tourer","218 Gran Tourer","220","220 Active Tourer","220 Gran Tourer","225","225 Active Tourer","228","3er Reihe","315","316","318","318 Gran Turismo","320","320 Gran Turismo","323","324","325","325 Gran Turismo","328","328 Gran Turismo","330","330 Gran Turismo","335","335 Gran Turismo","340","ActiveHybrid 3","4er Reihe","418","418 Gran Coupé","420","420 Gran Coupé","425","425 Gran Coupé","428","428 Gran Coupé","430","430 Gran Coupé","435","435 Gran Coupé","440","440 Gran Coupé","5er Reihe","518","520","520 Gran Turismo","523","524","525","528","530","530 Gran Turismo","535","535 Gran Turismo","540","545","550","550 Gran Turismo","ActiveHybrid 5","6er Reihe","628","630","633","635","640","640 Gran Coupé","645","650","650 Gran Coupé","7er Reihe","725","728","730","732","735","740","745","750","760","ActiveHybrid 7","840","850","i3","i8","M-Modelle","M135","M140i","M2","M235","M240i","M3","M4","M5","M550","M6","X-Reihe","ActiveHybrid X6","X1","X3","X4","X4 M40","X5","X5 M","X5 M50","X6","X6 M","X6 M50","Z-Reihe","Z1","Z3","Z3 M","Z4","Z4 M","Z8"};
	private static final String fordModels[] = new String[]{"Aerostar","B-Max","Bronco","Capri","C-Max","Cougar","Courier","Crown","Econoline","Econovan","EcoSport","Edge","Escape","Escort","Excursion","Expedition","Explorer","Express","F 150","F 250","F 350","Fairlane","Falcon","Fiesta","Flex","Focus","Fusion","Galaxy","Granada","Grand C-Max","Grand Tourneo","GT","Ka/Ka+","Kuga","Maverick","Mercury","Mondeo","Mustang","Orion","Probe","Puma","Ranger","Raptor","Scorpio","Sierra","S-Max","Sportka","Streetka","Taunus","Taurus","Thunderbird","Tourneo","Tourneo","Tourneo Connect","Tourneo Courier","Tourneo Custom","Transit","Transit","Transit Connect","Transit Courier","Transit Custom","Windstar"};
	private static final String chevroletModels[] = new String[]{"2500","Alero","Astro","Avalanche","Aveo","Beretta","Blazer","C1500","Camaro","Caprice","Captiva","Cavalier","Chevelle","Chevy Van","Citation","Colorado","Corsica","Cruze","El Camino","Epica","Evanda","Express","G","HHR","Impala","K1500","K30","Kalos","Lacetti","Lumina","Malibu","Matiz","Nubira","Orlando","Rezzo","S-10","Silverado","Spark","SSR","Suburban","Tahoe","Trailblazer","Trans Sport","Trax","Venture","Volt"};
	private static final String dodgeModels[] = new String[]{"Avenger","Caliber","Challenger","Charger","Dakota","Dart","Demon","Durango","Grand Caravan","Hornet","Journey","Magnum","Neon","Nitro","RAM","Stealth","Viper"};
	private static final String cadillacModels[] = new String[]{"Allante","ATS","BLS","CT6","CTS","Deville","Eldorado","Escalade","Fleetwood","Seville","SRX","STS","XLR","XT5"};
	private static final String chryslerModels[] = new String[]{"300C","300 M","Aspen","Crossfire","Daytona","ES","Grand Voyager","GS","GTS","Imperial","Le Baron","Neon","New Yorker","Pacifica","PT Cruiser","Saratoga","Sebring","Stratus","Valiant","Viper","Vision","Voyager"};
	private static final String citroenModels[] = new String[]{"2 CV","AX","Berlingo","BX","C1","C2","C3","C3 Picasso","C4","C4 Aircross","C4 Cactus","C4 Picasso","C5","C6","C8","C-Crosser","C-Elysée","CX","C-Zero","DS","DS3","DS4","DS4 Crossback","DS5","Evasion","Grand C4 Picasso","GSA","Jumper","Jumpy","Nemo","SAXO","SM","SpaceTourer","Visa","Xantia","XM","Xsara","Xsara Picasso","ZX"};
	private static final String fiatModels[] = new String[]{"124","124 Spider","126","127","130","131","500","500C","500L","500L Living","500L Trekking","500S","500X","Albea","Barchetta","Brava","Bravo","Cinquecento","Coupe","Croma","Dino","Doblo","Ducato","Fiorino","Freemont","Fullback","Grande Punto","Idea","Linea","Marea","Marengo","Multipla","New Panda","Palio","Panda","Punto","Punto Evo","Qubo","Regata","Ritmo","Scudo","Sedici","Seicento","Siena","Spider Europa","Stilo","Strada","Talento","Tempra","Tipo","Ulysse","Uno","X 1/9"};
	private static final String lexusModels[] = new String[]{"CT 200h","ES-Serie","ES 300","ES 330","ES 350","GS-Serie","GS 250","GS 300","GS 350","GS 430","GS 450","GS 460","GS F","GX 470","IS-Serie","IS 200","IS 220","IS 250","IS 300","IS 350","IS-F","LFA","LS-Serie","LS 400","LS 430","LS 460","LS 600","LX-Serie","LX 470","LX 570","NX-Serie","NX 200","NX 300","RC-Serie","RC 200","RC 300","RC 350","RC F","RX-Serie","RX 200","RX 300","RX 330","RX 350","RX 400","RX 450","SC 400","SC 430"};
	private static final String peugeotModels[] = new String[]{"1007","104","106","107","108","2008","204","205","206","207","208","3008","301","304","305","306","307","308","309","4007","4008","404","405","406","407","5008","504","505","508","604","605","607","806","807","Bipper","Bipper Tepee","Boxer","Expert","Expert Tepee","iOn","J5","Partner","Partner Tepee","RCZ","TePee","Traveller"};
	private static final String porscheModels[] = new String[]{"356","911er Reihe","911 Urmodell","930","964","991","993","996","997","912","914","918","924","928","944","959","962","968","Boxster","Carrera GT","Cayenne","Cayman","Macan","Panamera"};
	private static final String toyotaModels[] = new String[]{"4-Runner","Alphard","Auris","Auris Touring Sports","Avalon","Avensis","Avensis Verso","Aygo","Camry","Carina","Celica","C-HR","Corolla","Corolla Verso","Cressida","Crown","Dyna","FCV","FJ","Fortuner","GT86","Hiace","Highlander","Hilux","IQ","Land Cruiser","Lite-Ace","Matrix","Mirai","MR 2","Paseo","Picnic","Previa","Prius","Prius+","Proace","RAV 4","Sequoia","Sienna","Starlet","Supra","Tacoma","Tercel","Tundra","Urban Cruiser","Verso","Verso-S","Yaris"};
	private static final String volvoModels[] = new String[]{"240","244","245","262","264","340","360","440","460","480","740","744","745","760","780","850","855","940","944","945","960","965","Amazon","C30","C70","Polar","S40","S60","S60 Cross Country","S70","S80","S90","V40","V40 Cross Country","V50","V60","V60 Cross Country","V70","V90","XC60","XC70","XC90"};
	private static final String teslaModels[] = new String[]{"S40","S60","S60D","S70","S75","S75D","S85","SP85","S85D","SP85D","S90D","SP90D","S100D","SP100D","X60D","X75D","X90D","XP90D","X100D","XP100D","Roadster"};

	EditText nameField;
	EditText locationField;
	EditText postalCodeField;
	AutoCompleteTextView makerField;
	AutoCompleteTextView typeField;
	EditText horsepowerField;
	/**
	 * Set from the "ID" extra in onCreate; for a new vehicle it keeps the int default 0. Archive
	 * and delete read this field, but OnClickSave declares a local of the same name, so saving a
	 * new vehicle leaves this field unchanged.
	 */
	int vehicleId;
	/**
	 * Last dialog created by this screen. Each new dialog replaces the reference, and onDestroy
	 * dismisses whichever one it holds.
	 */
	AlertDialog alertDialog;
	/**
	 * Cleared only when onCreate finds no "ID" extra; onCreateOptionsMenu reads it to decide
	 * whether the delete item is shown.
	 */
	boolean existingVehicle = true;

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.neues_fahrzeug);
		nameField = findViewById(R.id.EditTextName);
		locationField = findViewById(R.id.EditTextOrt);
		postalCodeField = findViewById(R.id.EditTextPLZ);
		makerField = findViewById(R.id.EditTextHersteller);
		ArrayAdapter array_adapter = new ArrayAdapter
				(this, android.R.layout.simple_dropdown_item_1line, brands);
		// The brand list is attached once here, while the type field's list changes later with the
		// chosen brand.
		makerField.setAdapter(array_adapter);
		// This listener is the only path that fills the type field's suggestions, so the model
		// list depends on the user leaving the maker field.
		makerField.setOnFocusChangeListener(this);
		typeField = findViewById(R.id.EditTextTyp);
		// A threshold of 1 makes model suggestions appear after the first typed character. The
		// field starts with no adapter until a known brand is entered.
		typeField.setThreshold(1);
		horsepowerField = findViewById(R.id.EditTextPS);
		Bundle extras = getIntent().getExtras();
		// An "ID" extra means edit mode; its absence means a new vehicle.
		if(extras != null && extras.containsKey("ID"))
		{
			// The "ID" value is cast to a string and joined into the SQL text, so the query
			// selects by that numeric id.
			SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
			vehicleId = extras.getInt("ID");
			Cursor c = db.rawQuery("Select * from fahrzeug where id = " + String.valueOf(vehicleId), null);
			// If no row matches, the fields stay as the layout set them, and existingVehicle stays
			// true.
			if(c.moveToFirst())
			{
				nameField.setText(c.getString(c.getColumnIndex("Name")));
				locationField.setText(c.getString(c.getColumnIndex("Ort")));
				postalCodeField.setText(c.getString(c.getColumnIndex("PLZ")));
				makerField.setText(c.getString(c.getColumnIndex("Marke")));
				typeField.setText(c.getString(c.getColumnIndex("Typ")));
				// PS is read as an integer column and turned into text for the EditText, so a
				// stored 150 shows as "150".
				horsepowerField.setText(String.valueOf(c.getInt(c.getColumnIndex("PS"))));
			}
			// The cursor is closed once the single row has been copied into the fields.
			c.close();
		}
		else
		{
			nameField.setText("");
			locationField.setText("");
			postalCodeField.setText("");
			makerField.setText("");
			typeField.setText("");
			horsepowerField.setText("");
			// A new vehicle has no row yet, so there is nothing for the archive screen to show.
			findViewById(R.id.buttonArchiv).setVisibility(View.GONE);
			existingVehicle = false;
		}
	}

	@Override
	protected void onPause()
	{
		Log.v("Neuesfahrzeug", "onPause");
		// GPS is stopped whenever the screen leaves the foreground; onResume starts it again, so
		// it runs only while this screen is active.
		BuiltInGps.getInstance().stop();
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		Log.v("Neuesfahrzeug", "onResume");
		BuiltInGps.getInstance().start();
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		// Dismissing here keeps a dialog that is still showing from staying attached to the window
		// of a destroyed activity.
		if (alertDialog != null)
		{
			alertDialog.dismiss();
			alertDialog = null;
		}
		super.onDestroy();
	}

	/**
	 * Opens Archiv for this vehicle, passing the id under the key "fahrzeugid" rather than "ID".
	 * Any exception is logged and the user stays on this screen.
	 */
	public void OnBtnArchiv(View v)
	{
		try
		{
			GlobalApp.logSelectContent("DIALOG", "Archiv");
			Intent lIntent = new Intent(this, Archiv.class);
			lIntent.putExtra("fahrzeugid", vehicleId);
			startActivity(lIntent);
		}
		catch (Exception ex)
		{
			GlobalApp.logError("MainFrame:OnBtnStart ", ex);
		}
	}

	/**
	 * Asks for confirmation before anything is removed. The options menu also calls this with a
	 * null view, which the method never reads. "Nein" only closes the dialog.
	 */
	public void OnBtnDelete(View v)
	{
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setMessage(R.string.FahrtLoeschen);
		adb.setPositiveButton(R.string.Ja, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();

				// Rows in "fahrt" that point to this vehicle are removed before the vehicle row
				// itself, so none are left referring to a missing vehicle.
				db.execSQL("delete from fahrt where fahrzeugid = " + String.valueOf(vehicleId));
				db.execSQL("delete from fahrzeug where id = " + String.valueOf(vehicleId));
				// The screen closes after the delete, because the fields now show a row that no
				// longer exists.
				finish();
			}});
		adb.setNegativeButton(R.string.Nein, null);
		alertDialog = adb.create();
		alertDialog.show();
	}

	/**
	 * One message serves every failed check, including horsepower that is not a number; the caller
	 * has already moved focus to the field at fault.
	 */
	void showEmptyFieldsDialog()
	{
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setMessage(R.string.FelderLeer);
		adb.setPositiveButton(R.string.OK, null);
		alertDialog = adb.create();
		alertDialog.show();
	}

	/**
	 * Checks the fields in screen order and stops at the first empty one, focusing it, so the user
	 * sees one problem at a time. Once all checks pass, the row is updated or inserted and Messung
	 * is opened with its id.
	 */
	public void OnClickSave(View v)
	{
		if(nameField.getText().length() == 0)
		{
			nameField.requestFocus();
			showEmptyFieldsDialog();
			return;
		}
		if(locationField.getText().length() == 0)
		{
			locationField.requestFocus();
			showEmptyFieldsDialog();
			return;
		}
		if(postalCodeField.getText().length() == 0)
		{
			postalCodeField.requestFocus();
			showEmptyFieldsDialog();
			return;
		}
		if(makerField.getText().length() == 0)
		{
			makerField.requestFocus();
			showEmptyFieldsDialog();
			return;
		}
		if(typeField.getText().length() == 0)
		{
			typeField.requestFocus();
			showEmptyFieldsDialog();
			return;
		}
		if(horsepowerField.getText().length() == 0)
		{
			horsepowerField.requestFocus();
			showEmptyFieldsDialog();
			return;
		}

		try
		{
			// Parsed only to test the input; the result is thrown away. Text such as "12a", or a
			// value too large for an int such as "99999999999", throws and goes to the catch.
			Integer.valueOf(horsepowerField.getText().toString()).intValue();
		}
		catch(Exception e)
		{
			// Only failures with fewer than 10 characters are logged: "12a" is reported, while an
			// overlong number like "12345678901" is cleared without a log entry.
			if(horsepowerField.getText().length()<10)
				GlobalApp.logError("neuesFahrzeug:OnClickSave ", e);
			// The bad value is cleared so that the empty-fields message fits the field the user is
			// sent back to.
			horsepowerField.setText("");
			horsepowerField.requestFocus();
			showEmptyFieldsDialog();
			return;
		}

		// Keys are the table's column names. PS is parsed again here, and that parse always
		// succeeds because the check above has passed.
		ContentValues ar = new ContentValues();
		ar.put("Name", nameField.getText().toString());
		ar.put("Ort", locationField.getText().toString());
		ar.put("Plz", postalCodeField.getText().toString());
		ar.put("Marke", makerField.getText().toString());
		ar.put("Typ", typeField.getText().toString());
		ar.put("PS", Integer.valueOf(horsepowerField.getText().toString()));
		Bundle extras = getIntent().getExtras();
		int vehicleId;
		// Repeats the test from onCreate, so a screen opened with an id, or given one by an
		// earlier save, updates that row instead of inserting another.
		if(extras != null && extras.containsKey("ID"))
		{
			DatabaseHelper dbh = DatabaseHelper.getInstance();
			SQLiteDatabase db = dbh.getWritableDatabase();
			// The update matches the row by the numeric id written into the WHERE clause; the
			// returned count of changed rows is not checked.
			db.update("fahrzeug", ar, "ID = " + String.valueOf(extras.getInt("ID")), null);
			vehicleId = extras.getInt("ID");
		}
		else
		{
			DatabaseHelper dbh = DatabaseHelper.getInstance();
			SQLiteDatabase db = dbh.getWritableDatabase();
			// Only new rows get a creation time, formatted by auswertung.dateTimeFormat; updates
			// leave the stored value as it is.
			ar.put("CreateTime", auswertung.dateTimeFormat.format(new Date()));
			// SQLiteDatabase.insert returns the new row id, or -1 if the insert failed; the long
			// is cast to int for the intent extra.
			vehicleId = (int)db.insert("fahrzeug", "", ar);
			// The new id goes under "ID", so saving again from here updates this row.
			getIntent().putExtra("ID", vehicleId);
		}

		// A failed insert (-1) stops here without any message, and the user stays on the form. The
		// update path always carries a real id and so continues on to Messung.
		if(vehicleId != -1)
		{
			try
			{
				GlobalApp.logSelectContent("DIALOG", "Messung");
				Intent lIntent = new Intent(this, Messung.class);
				// Messung receives the vehicle under the same "ID" key this screen reads in
				// onCreate.
				lIntent.putExtra("ID", vehicleId);
				startActivity(lIntent);
			}
			catch(Exception ex)
			{
				GlobalApp.logError("OnClickSave", ex);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.new_fahrzeug, menu);
		// A new vehicle has no row to delete, so the item is hidden. The flag is set only in
		// onCreate, so saving does not show the item again.
		if(!existingVehicle)
			menu.findItem(R.id.itemDel).setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Delete only opens the confirmation dialog; the item still goes on to the superclass
		// handler, and its result is returned.
		if(item.getItemId() == R.id.itemDel)
		{
			OnBtnDelete(null);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		// Only a loss of focus on the maker field does anything; gaining focus and other views are
		// ignored.
		if(R.id.EditTextHersteller == v.getId() && !hasFocus)
		{
			Log.d("DRM", "Hersteller lost focus");
			// Trimming and lowercasing let " Audi " and "AUDI" both match "audi". The branches
			// below also accept short or alternate names such as "vw", "chevy", "mercedes" and
			// "citroen".
			String firma = makerField.getText().toString().trim().toLowerCase();
			if(firma.equals("audi"))
			{
				ArrayAdapter aa = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, audiModels);
				typeField.setAdapter(aa);
			}
			else if(firma.equals("mercedes") || firma.equals("mercedes-benz"))
			{
				ArrayAdapter aa = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, mercedesModels);
				typeField.setAdapter(aa);
			}
			else if(firma.equals("vw") || firma.equals("volkswagen"))
			{
				ArrayAdapter aa = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, volkswagenModels);
				typeField.setAdapter(aa);
			}
			else if(firma.equals("bmw"))
			{
				ArrayAdapter aa = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, bmwModels);
				typeField.setAdapter(aa);
			}
			else if(firma.equals("ford"))
			{
				ArrayAdapter aa = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, fordModels);
				typeField.setAdapter(aa);
			}
			else if(firma.equals("chevy") || firma.equals("chevrolet"))
			{
				ArrayAdapter aa = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, chevroletModels);
				typeField.setAdapter(aa);
			}
			else if(firma.equals("dodge"))
			{
				ArrayAdapter aa = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, dodgeModels);
				typeField.setAdapter(aa);
			}
			else if(firma.equals("cadillac"))
			{
				ArrayAdapter aa = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, cadillacModels);
				typeField.setAdapter(aa);
			}
			else if(firma.equals("chrysler"))
			{
				ArrayAdapter aa = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, chryslerModels);
				typeField.setAdapter(aa);
			}
			else if(firma.equals("citroen") || firma.equals("citroën"))
			{
				ArrayAdapter aa = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, citroenModels);
				typeField.setAdapter(aa);
			}
			else if(firma.equals("fiat"))
			{
				ArrayAdapter aa = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, fiatModels);
				typeField.setAdapter(aa);
			}
			else if(firma.equals("lexus"))
			{
				ArrayAdapter aa = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, lexusModels);
				typeField.setAdapter(aa);
			}
			else if(firma.equals("peugeot"))
			{
				ArrayAdapter aa = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, peugeotModels);
				typeField.setAdapter(aa);
			}
			else if(firma.equals("porsche"))
			{
				ArrayAdapter aa = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, porscheModels);
				typeField.setAdapter(aa);
			}
			else if(firma.equals("toyota"))
			{
				ArrayAdapter aa = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, toyotaModels);
				typeField.setAdapter(aa);
			}
			else if(firma.equals("volvo"))
			{
				ArrayAdapter aa = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, volvoModels);
				typeField.setAdapter(aa);
			}
			else if(firma.equals("tesla"))
			{
				ArrayAdapter aa = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, teslaModels);
				typeField.setAdapter(aa);
			}
			else
				typeField.setAdapter(null);
		}
	}
}

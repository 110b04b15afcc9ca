/*
 * Stores clients, loans, loan installments, affiliates and affiliate payments in one SQLite file
 * on the device. Every column is text except the installment number. SQLiteOpenHelper builds the
 * schema in onCreate and brings a version 1 file to version 2 in onUpgrade. Each write method
 * fills a ContentValues and inserts or updates rows matched on id_cliente, id_prestamo and
 * numerocuota. Most of them catch every exception and either drop it or log it under the "Depurar"
 * tag, so callers get no failure result. The enserver column is set to "si" by the ServerStatus
 * methods and to "no" by the soft deletes. Clients, loans and installments are only flagged in
 * eliminar, while affiliates and their payments are deleted outright.
 */
package com.sytatec.pagodiario;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Only open, delete and getAll use the db field. The other methods call getWritableDatabase, which
 * SQLiteOpenHelper caches, so both paths share one connection.
 */
public class DBHelper extends SQLiteOpenHelper {
	 
	/**
	 * Version de la estructura de la base de Datos
	 * **/
	private static final int DB_SHEME_VERSION = 2;
	
	/**
	 * These match the literal table names in the SQL below. deleteAfiliados is the only method
	 * here that goes through them.
	 */
	public static final String TABLE_COBROS = "cobros";	
	public static final String TABLE_AFILIADOS = "afiliados";
	
	/**
	 * The file is created in the app's private databases directory the first time a readable or
	 * writable database is requested.
	 */
	public static final String DB_NAME = "pagodiario.sqlite"; 

    /**
     * open sets this field and close closes it. A close here also closes the connection the other
     * methods get from getWritableDatabase.
     */
    private SQLiteDatabase db;

    /**
     * When the database is first opened, SQLiteOpenHelper runs onCreate for a new file. It runs
     * onUpgrade when the stored version is below 2.
     */
    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_SHEME_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // In clientes, eliminar and enserver hold the strings "si" or "no" as written by the
        // methods below, not booleans.
        db.execSQL("create table clientes ("
                + "id integer primary key autoincrement,"
                + "id_cliente text,nombres text,telefono text,correo text,"
                + "direccion text,"
                + "eliminar text,"
                + "enserver text"
                + ");");
                
        // All amounts, counts and dates in prestamos are stored as text, so callers parse them.
        // SQL comparisons on these columns are textual unless cast.
        db.execSQL("create table prestamos ("
                + "id integer primary key autoincrement,"
                + "id_prestamo text,"
                + "id_cliente text,"
                + "fechaprestamo text,"
                + "frecuencia text,"
                + "numerocuotas text,"
                + "porcentajeprestamo text,"
                + "capital text,"
                + "siguientecuota text,"
                + "pendientecuota text,"
                + "montoporcentajecuota text,"
                + "totalintereses text,"
                + "cuotafija text,"
                + "fechaproxima text,"
                + "fechaultima text,"
                + "tipoprestamo text,"
                + "totalcapiinteres text,"
                + "deuda text,"
                + "estado text,"
                + "diasretraso text,"
                + "eliminar text,"
                + "garantia text,"
                + "enserver text"
                + ");");

        // In pagos there is one row per installment, found by the triple id_cliente, id_prestamo
        // and numerocuota. numerocuota has integer affinity, so "3" is stored as 3.
        db.execSQL("create table pagos ("
                + "id integer primary key autoincrement,"
                + "id_prestamo text,"
                + "id_cliente text,"
                + "fechapago text,"                
                + "fechaabono text,"
                + "abono text,"
                + "abonoexcedente text,"
                + "deuda text,"
                + "capital text,"
                + "interes text,"
                + "numerocuota int,"
                + "estado text,"
                + "tipo text,"
                + "eliminar text,"
                + "enserver text"
                + ");");

        // Creating the backup tables here as well gives a new install at version 2 the same tables
        // as a file upgraded from version 1.
        crearTablasRespaldo(db);
    }

    /**
     * The tables the backup file writes and the restore reads. Also made on upgrade, as a
     * database made at version 1 has no such tables.
     */
    private static void crearTablasRespaldo(SQLiteDatabase db) {
        db.execSQL("create table if not exists afiliados ("
                + "id integer primary key autoincrement,"
                + "id_afiliado text,nombres text,telefono text,correo text,"
                + "instagram text,fecha_pago text,url_foto text,activo text,"
                + "enserver text"
                + ");");

        db.execSQL("create table if not exists cobros ("
                + "id integer primary key autoincrement,"
                + "id_afiliado text,num_mes text,mes text,year text,"
                + "monto text,fecha text,referencia text,"
                + "enserver text"
                + ");");
    }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only an upgrade whose target is version 2 does any work; any other target version leaves
		// the schema unchanged.
		if (newVersion == 2) {
			// ALTER TABLE throws if garantia already exists. The empty catch lets the upgrade go
			// on to create the backup tables.
			try {
				db.execSQL("ALTER TABLE prestamos ADD garantia text;");
			} catch (Exception e) {

			}
			crearTablasRespaldo(db);
		}
	}

	/**
     * Insert de un afiliado
     * **/ 
    public void Insertar_Afiliado(String id_afiliado, String nombre,String telefono,String correo,String instagram,String fp,String foto,String activo,String enservidor){
    	   
    	 // SQLiteDatabase.insert returns the new row id, or -1 on a constraint error. That result
    	 // is discarded, so a failed insert is silent.
    	 try{

    	 ContentValues values = new ContentValues();
    	 values.put("id_afiliado",  id_afiliado);
    	 values.put("nombres", nombre);
    	 values.put("telefono", telefono);
    	 values.put("correo", correo);
    	 values.put("instagram", instagram);
    	 values.put("fecha_pago", fp);
    	 values.put("url_foto", foto);
		 values.put("activo", activo);
    	 values.put("enserver", enservidor);
    	 
    	 getWritableDatabase().insert("afiliados", null, values);
    	
    	 }catch(Exception e){
    		
    	 }
    }
    
    /**
     * Insert del detalle de los pagos de afiliaciones
     * **/ 
    public void Insertar_Cobro(String id_afiliado, String mes, String ano,String monto,String fecha,String refnum,String num_mes,String enservidor){
    	   
    	 try{

    	 ContentValues values = new ContentValues();
    	 values.put("id_afiliado",  id_afiliado);
    	 values.put("mes", mes);
    	 values.put("year", ano);
    	 values.put("monto", monto);
    	 values.put("fecha", fecha);
    	 values.put("referencia", refnum);
    	 values.put("num_mes", num_mes);
		 values.put("enserver", enservidor);
    	 
    	 // The cobros rows are linked to an affiliate only through the id_afiliado text, and no
    	 // foreign key is declared.
    	 getWritableDatabase().insert("cobros", null, values);
    	
    	 }catch(Exception e){
    		
    	 }
    }
    
    
    /**
     * Insert de las Cuotas del Prestamo
     * **/ 
    public void InsertarCuotaPrestamo( String idPrestamo,String idCliente,String fechapago,String abono,String abonoExcedente,String capital,String interes,String deuda,String numerocuota,String estado,String tipo,String enserver){
 	   
   	 // fechaabono is not set, so it stays null until ActualizarCuotaPrestamo writes the payment
   	 // date. eliminar always starts as "no".
   	 try{
   		 

   	 ContentValues values = new ContentValues();
   	 values.put("id_prestamo", idPrestamo);
	 values.put("id_cliente", idCliente);
	 values.put("fechapago", fechapago);
	 values.put("abono", abono);
	 values.put("abonoexcedente", abonoExcedente);
	 values.put("capital", capital);
	 values.put("interes", interes);
	 values.put("deuda", deuda);
	 // The installment number arrives as a String. The int column converts numeric text to an
	 // integer, which later lets numerocuota=? with a string argument still match.
	 values.put("numerocuota", numerocuota);
	 values.put("estado",estado);
	 values.put("tipo", tipo);
	 values.put("eliminar", "no");
	 values.put("enserver", enserver);
	 
	
	 getWritableDatabase().insert("pagos", null, values);
	
	
   	 }catch(Exception e){
   		    	 }
   	
   }

	/**
	 * Actualizar de las Cuotas del Prestamo
	 * **/
	public void ActualizarCuotaPrestamo( String idPrestamo,String idCliente,String fechaabono,String abono,String abonoExcedente,String deuda,String capital, String interes,String numerocuota,String estado,String tipo, String enserver){

		try {


			ContentValues values = new ContentValues();
			values.put("fechaabono", fechaabono);
			values.put("abono", abono);
			values.put("abonoexcedente", abonoExcedente);
			values.put("deuda", deuda);
			values.put("capital", capital);
			values.put("interes", interes);
			values.put("numerocuota", numerocuota);
			values.put("estado", estado);
			values.put("tipo", tipo);
			values.put("enserver", enserver);

			// Every pagos row with this client, loan and installment triple is updated, so
			// duplicate inserts would all change together. fechapago and eliminar are left
			// untouched.
			getWritableDatabase().update("pagos",values,"id_cliente=? and id_prestamo=? and numerocuota=?",new String[]{idCliente, idPrestamo, numerocuota});


		} catch (Exception e) {

		}

	}
/***
 * Actualiza Estado Prestamo.
 */	
public void ActualizaEstadoPrestamo( String id_prestamo,String id_cliente,String estado,String enserver){

		 	   
	 	 // The where keys are also written into values, so those two columns are rewritten with
	 	 // their current values. Only estado and enserver actually change.
	 	 try{
	 		ContentValues values = new ContentValues();
		 	 values.put("id_cliente", id_cliente);
			 values.put("id_prestamo", id_prestamo);
			 values.put("estado", estado);
			 values.put("enserver", enserver);
		 	 getWritableDatabase().update("prestamos",values,"id_cliente=? and id_prestamo=?",new String[]{id_cliente, id_prestamo});
		 	 
	 	 }catch(Exception e){
	 		 Log.d("Depurar","Error: "+e.toString());
	 	 }
	 }
	
	/**
	 * This rewrites the figures derived from a changed capital on the loan row matched by client
	 * and loan id. fechaproxima is moved to the given date.
	 */
	public void ActualizaCapitalPrestamo( String id_prestamo,String id_cliente,String nuevocapital,String cuotafija,String montoporcentajecuota,String totalintereses,String fecha_proxima,String totalcapiinteres,String deuda,String siguientecuota,String pendientecuota, String enserver){
	 	   
	 	 try{
		 	 ContentValues values = new ContentValues();
		 	 values.put("id_cliente", id_cliente);
			 values.put("id_prestamo", id_prestamo);
			 values.put("capital", nuevocapital);
			 values.put("cuotafija", cuotafija);
			 values.put("capital", nuevocapital);
			 values.put("montoporcentajecuota", montoporcentajecuota);
			 values.put("totalintereses", totalintereses);
			 values.put("fechaproxima", fecha_proxima);
			 values.put("totalcapiinteres", totalcapiinteres);
			 values.put("deuda", deuda);
			 values.put("siguientecuota", siguientecuota);
			 values.put("pendientecuota", pendientecuota);
			 values.put("enserver", enserver);
		 	 getWritableDatabase().update("prestamos",values,"id_cliente=? and id_prestamo=?",new String[]{id_cliente, id_prestamo});
		 	 
	 	 }catch(Exception e){
	 		 Log.d("Depurar","Error: "+e.toString());

	 	 }
	 }

	/***
	 * Actualiza Dias Retraso Prestamo.
	 */
	public void ActualizaDiasPrestamo( String id_prestamo,String id_cliente,String diasretraso,String enserver){


		// Only diasretraso and enserver change. diasretraso is null from Insertar_Prestamo until
		// this method first writes it.
		try{
			ContentValues values = new ContentValues();
			values.put("id_cliente", id_cliente);
			values.put("id_prestamo", id_prestamo);
			values.put("diasretraso", diasretraso);
			values.put("enserver", enserver);
			getWritableDatabase().update("prestamos",values,"id_cliente=? and id_prestamo=?",new String[]{id_cliente, id_prestamo});

		}catch(Exception e){
			Log.d("Depurar","Error: "+e.toString());

		}
	}
	
/**
 * This advances a loan after a payment: next and pending installment, next date and remaining
 * debt. numerocuotas is not touched.
 */
public void ActualizaPrestamo( String id_prestamo,String id_cliente,String siguientecuota,String pendientecuota,String fechaproxima,String deuda,String enserver){
	 	   
	 	 try{
		 	 ContentValues values = new ContentValues();
		 	 values.put("id_cliente", id_cliente);
			 values.put("id_prestamo", id_prestamo);
			 values.put("siguientecuota", siguientecuota);
			 values.put("pendientecuota", pendientecuota);
			 values.put("fechaproxima", fechaproxima);
			 values.put("deuda", deuda);
			 values.put("enserver", enserver);
		 	 getWritableDatabase().update("prestamos",values,"id_cliente=? and id_prestamo=?",new String[]{id_cliente, id_prestamo});
		 	 
	 	 }catch(Exception e){
	 		 Log.d("Depurar","Error: "+e.toString());
	 	 }
	 }

	/**
	 * This is the same update as ActualizaPrestamo plus numerocuotas, for when the total number of
	 * installments changes.
	 */
	public void ActualizaPrestamoAdicional( String id_prestamo,String id_cliente,String siguientecuota,String pendientecuota,String numerocuotas,String fechaproxima,String deuda,String enserver){

		try{
			ContentValues values = new ContentValues();
			values.put("id_cliente", id_cliente);
			values.put("id_prestamo", id_prestamo);
			values.put("siguientecuota", siguientecuota);
			values.put("pendientecuota", pendientecuota);
			values.put("numerocuotas", numerocuotas);
			values.put("fechaproxima", fechaproxima);
			values.put("deuda", deuda);
			values.put("enserver", enserver);
			getWritableDatabase().update("prestamos",values,"id_cliente=? and id_prestamo=?",new String[]{id_cliente, id_prestamo});

		}catch(Exception e){
			Log.d("Depurar","Error: "+e.toString());
		}
	}

/**
 * Actualiza Prestamos a Estado True
 *
 * **/
	public void ActualizaPrestamosServerStatus( String id_prestamo){

		// The match is on id_prestamo alone, so every prestamos row with that loan id is marked
		// "si", whatever the client.
		try{
			ContentValues values = new ContentValues();
			values.put("enserver", "si");
			getWritableDatabase().update("prestamos",values,"id_prestamo=?",new String[]{id_prestamo});
		}catch(Exception e){

		}

	}

	/**
	 * Actualiza Pagos a Estado True
	 *
	 * **/
	public void ActualizaPagosServerStatus( String id_prestamo, String id_cliente, String numerocuota){

		// A single installment is marked as on the server, found by the same triple
		// ActualizarCuotaPrestamo uses.
		try{
			ContentValues values = new ContentValues();
			values.put("enserver", "si");
			getWritableDatabase().update("pagos",values,"id_cliente=? and id_prestamo=? and numerocuota=?",new String[]{id_cliente, id_prestamo, numerocuota});
		}catch(Exception e){

		}

	}

	/**
	 * Actualiza Afiliados a Estado True
	 *
	 * **/
	public void ActualizaAfiliServerStatus( String id_afiliado){

		try{
			ContentValues values = new ContentValues();
			values.put("enserver", "si");
			getWritableDatabase().update("afiliados",values,"id_afiliado=?",new String[]{id_afiliado});
		}catch(Exception e){

		}

	}

/**
 * Actualiza Clientes a Estado True
 *
 * **/
	public void ActualizaClienteServerStatus( String id_cliente){

		try{
			ContentValues values = new ContentValues();
			values.put("enserver", "si");
			getWritableDatabase().update("clientes",values,"id_cliente=?",new String[]{id_cliente});
		}catch(Exception e){

		}

	}
	 
/**
 * Borrar Cache Cuentas
 * **/
public void BorraCache(){
	
	 // A null where clause removes every row of "lista", and any error, such as a missing table,
	 // is ignored.
	 try {
	 SQLiteDatabase db = this.getWritableDatabase();
	 db.delete("lista", null, null);
	 }catch (Exception e){
	 }
	 
}

/**
 * Borrar Afiliados por Codigo
 * @param id_afiliado
 */
public void BorrarAfiliado(String id_afiliado){

	try {

		// After the delete, the connection is closed. The next getWritableDatabase call opens a
		// new one, which also ends the connection held in the db field.
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("afiliados", "id_afiliado=?", new String[]{id_afiliado});
	    getWritableDatabase().close();

	}catch (Exception e){

	}

}

/**Borrar Cobros por Codigo
 * **/
	public void BorrarCobros(String id_afiliado){


		// This is a hard delete of every cobros row for the affiliate, and like BorrarAfiliado it
		// closes the connection afterwards.
		try {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("cobros","id_afiliado=?",new String[]{id_afiliado});
		getWritableDatabase().close();

		}catch (Exception e){

		}


	}



/**
 * The id string becomes the whole where clause, with no bound arguments. The caller must pass a
 * full condition, and null deletes every affiliate.
 */
public boolean deleteAfiliados(String id) {
    return delete(TABLE_AFILIADOS, id);
}

/**
 * open sets db before the delete, and close releases it afterwards. If open fails, db keeps
 * whatever value it had before.
 */
public boolean delete(String table, String _id) {
    open();
    long i = db.delete(table, _id, null);
    close();
    // The result is true when at least one row was removed and false when nothing matched.
    return (i > 0) ? true : false;
}

public void open() {
    try {
        // On failure, the stack trace is printed and the exception does not reach the caller.
        db = this.getWritableDatabase();
    } catch (Exception e) {
        e.printStackTrace();
    }

}
@Override
public void close() {
    // Closing is skipped when open never succeeded or the connection is already closed.
    if (db != null && db.isOpen()) {
        try {
            db.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}

/**
 * q is run as raw SQL with no bound arguments, so any values must already be inside the string.
 * The cursor is moved to its first row before being returned.
 */
public Cursor getAll(String q) {
    open();
    Cursor c = db.rawQuery(q, null);
    if (c != null) {
        c.moveToFirst();
    }
    close();
    return c;
}
/**
 * Unlike most methods here, this one has no try block, so a SQLite error reaches the caller. Every
 * affiliate row is removed.
 */
public void Borra_afiliados(){
	
	 SQLiteDatabase db = this.getWritableDatabase();
	 db.delete("afiliados", null, null);
	 
}

	public void Borra_cobros(){

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("cobros", null, null);

	}

/**
 * Insertar Clientes
 * **/
	public void Insertar_Cliente( String idcliente, String nombres, String telefono, String correo, String direccion, String enserver){

		// A new client always starts with eliminar "no". enserver is taken from the caller, so a
		// record downloaded from the server can be stored as already synced.
		try{
			ContentValues values = new ContentValues();
			values.put("id_cliente", idcliente);
			values.put("nombres", nombres);
			values.put("telefono", telefono);
			values.put("correo", correo);
			values.put("direccion", direccion);
			values.put("eliminar", "no");
			values.put("enserver", enserver);

			getWritableDatabase().insert("clientes", null, values);

		}catch(Exception e){

		}
	}

	/**
	 * Update Clientes
	 * **/
	public void Actualiza_Cliente( String idcliente, String nombres, String telefono, String correo, String direccion, String enserver){

		try{
			ContentValues values = new ContentValues();
			values.put("nombres", nombres);
			values.put("telefono", telefono);
			values.put("correo", correo);
			values.put("direccion", direccion);
			values.put("enserver", enserver);
			// eliminar is not in values, so editing a soft-deleted client does not bring it back.
			getWritableDatabase().update("clientes", values, "id_cliente=?", new String[]{idcliente});
		}catch(Exception e){

		}
	}

	/**
	 * Eliminar Cliente
	 * *
	 * @param idcliente*/

	public void Elimina_Cliente(String idcliente){
		// Deletion only flags rows. The client, their loans and their installments get eliminar
		// "si" and enserver "no", so the change counts as not yet on the server.
		try{

			// put values into the ContentValues object
			ContentValues cv = new ContentValues();
			cv.put( "eliminar", "si" );
			cv.put( "enserver", "no" );

			// The three updates run outside a transaction. If a later one throws, the earlier ones
			// stay applied and the catch hides the error.
			getWritableDatabase().update("clientes", cv, "id_cliente=?", new String[]{idcliente});
			getWritableDatabase().update("prestamos", cv, "id_cliente=?", new String[]{idcliente});
			getWritableDatabase().update("pagos", cv, "id_cliente=?", new String[]{idcliente});


		}catch(Exception e){

		}
	}

	public void Elimina_Prestamo_Individual(String id_prestamo, String idcliente){

		// This flags one loan and its installments as deleted and leaves the client row alone;
		// both updates are keyed on the client and the loan.
		try{

			// put values into the ContentValues object
			ContentValues cv = new ContentValues();
			cv.put( "eliminar", "si" );
			cv.put( "enserver", "no" );

			getWritableDatabase().update("prestamos", cv, "id_cliente=? and id_prestamo=?", new String[]{idcliente, id_prestamo});
			getWritableDatabase().update("pagos", cv, "id_cliente=? and id_prestamo=?", new String[]{idcliente, id_prestamo});


		}catch(Exception e){

		}

	}

	/**
	 * Insert de un Prestamo
	 * **/
	public void Insertar_Prestamo( String idprestamo, String idcliente,String fechaprestamo,String frecuencia, String numerocuotas,String porcentajeprestamo, String capital,String siguientecuota,String pendientecuota, String montoporcentajecuota,String totalintereses ,String cuotafija ,String fecha_proxima, String fechaultima, String tipoprestamo, String totalcapiinteres, String deuda, String estado, String garantia, String enserver){

		// The new loan gets eliminar "no". Its garantia comes from the caller and needs the column
		// added by onCreate or onUpgrade. diasretraso and fechaabono-style fields stay null until
		// later updates.
		try
		{

			ContentValues values = new ContentValues();
			values.put("id_prestamo", idprestamo);
			values.put("id_cliente", idcliente);
			values.put("fechaprestamo", fechaprestamo);
			values.put("frecuencia", frecuencia);
			values.put("numerocuotas", numerocuotas);
			values.put("capital", capital);
			values.put("siguientecuota", siguientecuota);
			values.put("pendientecuota", pendientecuota);
			values.put("montoporcentajecuota", montoporcentajecuota);
			values.put("totalintereses", totalintereses);
			values.put("cuotafija", cuotafija);
			values.put("fechaproxima", fecha_proxima);
			values.put("fechaultima", fechaultima);
			values.put("tipoprestamo", tipoprestamo);
			values.put("porcentajeprestamo", porcentajeprestamo);
			values.put("deuda", deuda);
			values.put("totalcapiinteres", totalcapiinteres);
			values.put("estado", estado);
			values.put("eliminar", "no");
			values.put("garantia", garantia);
			values.put("enserver", enserver);



			getWritableDatabase().insert("prestamos", null, values);

		}catch(Exception e){

		}
	}


}

/*
 * Loads Gujarati corpus files into the clinss.gujarati MySQL table and reads rows back. main takes
 * the date and content out of each tagged file, derives a title from the content, and hands the
 * record to WriteToDB. It then prints the rows around 10 February 2010 through queryDB. getDoc
 * turns one row into a FireDocument, and loadMapTable parses a tab-separated id mapping file.
 * Every database method opens its own connection into the shared fields and ends by calling
 * close(), so one instance should serve one call at a time.
 */
package es.valtavia.nlel.clinss;

import es.valtavia.nlel.clinss.structure.FireDocument;
import es.valtavia.nlel.utils.FileIO;

import gnu.trove.map.hash.TIntObjectHashMap;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Gujarati {

	/**
	 * These fields are shared by all database methods; each call overwrites them, and close()
	 * releases the latest ones.
	 */
	private Connection connect = null;
	private Statement statement = null;
	private PreparedStatement preparedStatement = null;
	private ResultSet resultSet = null;
	
	/**
	 * Prints id, title, pubdate and a derived file name per row, then the number of rows; queryDB
	 * calls it with the result set it has just stored.
	 */
	public void printRS(ResultSet myResultSet) throws SQLException{
		int count = 0;
		while(myResultSet.next()){
			System.out.print(resultSet.getInt("id")+"\t");
			System.out.print(resultSet.getString("title")+"\t");
			System.out.print(resultSet.getDate("pubdate")+"\t");
			System.out.println("gujarati-document-"+resultSet.getInt("id")+".txt");
			count = count+1;
		}
		System.out.println("Total # of Records = "+count);
	}
	
	/**
	 * Both ends of BETWEEN are inclusive, so (2010, 2, 10) builds '2010-2-10' and covers 9 to 11
	 * February 2010.
	 */
	public void queryDB(int year, int month, int date) throws Exception{
		try{
			Date pubdate = new Date(year - 1900, month-1, date);				
			Class.forName("com.mysql.jdbc.Driver");
			connect = DriverManager.getConnection("jdbc:mysql://localhost/clinss?characterEncoding=UTF-8", System.getProperty("clinss.db.user", "dbuser"), System.getProperty("clinss.db.password", "DB_PASSWORD"));
			statement = connect.createStatement();
			// The session is switched to utf8 so Gujarati text is exchanged in UTF-8.
			preparedStatement = connect.prepareStatement("SET NAMES utf8");
			preparedStatement.executeUpdate();
			statement = connect.createStatement();
			resultSet = statement.executeQuery("select * from clinss.gujarati where pubdate between DATE_SUB('"+year+"-"+month+"-"+date+"', INTERVAL 1 DAY) and DATE_ADD('"+year+"-"+month+"-"+date+"', INTERVAL 1 DAY)");
			printRS(resultSet);
		}catch(Exception e){
			throw e;
		}finally{
			close();
		}
	}
	
	/**
	 * Each file must contain <date> as day-month-year and <content>; the offsets 6 and 9 skip the
	 * opening tags, and a missing tag makes substring throw. The file name itself becomes the id
	 * passed to WriteToDB.
	 */
	public static void main(String[] args) throws Exception{
		String srcPath = "/home/jdoe/corpus/clinss/gujarati";
		Gujarati gu = new Gujarati();
		for(File f : new File(srcPath).listFiles()){
			String name = f.getName();
			String [] nameParts = name.split("-");
			String fileText = FileIO.fileToString(f);
			String [] dateString = fileText.substring(fileText.indexOf("<date>")+6, fileText.indexOf("</date>")).split("-");
			String content	= fileText.substring(fileText.indexOf("<content>")+9, fileText.indexOf("</content>"));
			// There is no title tag, so the title is the first 100 characters of the content, or
			// all of it when it is shorter; a 40-character content gives a 40-character title.
			String title = content.substring(0, ((content.length()<100)?content.length():100));
			String fireDoc = "NA";						
			Date d = new Date(Integer.parseInt(dateString[2])-1900, Integer.parseInt(dateString[1])-1, Integer.parseInt(dateString[0]));
			gu.WriteToDB(name, title, content, Integer.parseInt(dateString[2]), Integer.parseInt(dateString[1]), Integer.parseInt(dateString[0]), fireDoc);
		}
		// This runs after every file has been attempted, because WriteToDB does not rethrow its
		// failures.
		gu.queryDB(2010, 2, 10);
	}
	
	/**
	 * Splits each line on a tab and keys the map by the number in the third hyphen piece of column
	 * two, before ".txt". For example, "x.htm\tgujarati-document-00007.txt" maps 7 to "x.htm". A
	 * repeated number keeps the last line, and a line without a tab throws.
	 */
	public static TIntObjectHashMap<String> loadMapTable(String filePath) throws IOException {
		TIntObjectHashMap<String> map = new TIntObjectHashMap<String>();
		String fileContent = FileIO.fileToString(new File(filePath));
		String [] fileLines = fileContent.split("\n");
		for(String line : fileLines){
			String [] parts = line.split("\t");
			String [] idParts = parts[1].split("-");
			int id = Integer.parseInt(idParts[2].substring(0, idParts[2].indexOf(".txt")));
			map.put(id, parts[0]);
		}
		return map;
	}
	

	/**
	 * Inserts five columns in table order: id, title, pubdate, content and firedoc. The date takes
	 * year - 1900 and month - 1, so (2010, 2, 10) stores 2010-02-10. A failure prints the id and
	 * is not rethrown, so main moves on to the next file.
	 */
	public void WriteToDB(String id, String title, String content, int year, int month, int date, String firedoc) throws Exception{		
		try{
			Class.forName("com.mysql.jdbc.Driver");
			// Without jdbcCompliantTruncation=false the driver turns on strict mode, which rejects the
			// file name given as id instead of storing it as the next id.
			connect = DriverManager.getConnection("jdbc:mysql://localhost/clinss?characterEncoding=UTF-8&jdbcCompliantTruncation=false", System.getProperty("clinss.db.user", "dbuser"), System.getProperty("clinss.db.password", "DB_PASSWORD"));
			statement = connect.createStatement();
			preparedStatement = connect.prepareStatement("SET NAMES utf8");
			preparedStatement.executeUpdate();
			statement = connect.createStatement();
			preparedStatement = connect.prepareStatement("insert into  clinss.gujarati values (?, ?,?, ?, ?)");
			preparedStatement.setString(1, id);
			preparedStatement.setString(2, title);
			preparedStatement.setDate(3, new Date(year - 1900, month-1, date));
			preparedStatement.setString(4, content);
			preparedStatement.setString(5, firedoc);
			preparedStatement.executeUpdate();
		}catch(Exception e){
			System.out.println("There was a problem in Documet: "+id);
		}
		finally{
			close();
		}
	}
	
	public void createTable() throws ClassNotFoundException, SQLException{
		Class.forName("com.mysql.jdbc.Driver");
		connect = DriverManager.getConnection("jdbc:mysql://localhost/clinss?characterEncoding=UTF-8", System.getProperty("clinss.db.user", "dbuser"), System.getProperty("clinss.db.password", "DB_PASSWORD"));
		statement = connect.createStatement();
		preparedStatement = connect.prepareStatement("SET NAMES utf8");
		preparedStatement.executeUpdate();
		statement = connect.createStatement();
		close();
	}
	
	/**
	 * Gives an empty document when no row matches and the last row when several do. The date is
	 * stored as year, month from 1 and day of the month, e.g. "2010", "2", "10".
	 */
	public FireDocument getDoc(int id) throws Exception{
		try{
			FireDocument doc = new FireDocument();
			Class.forName("com.mysql.jdbc.Driver");
			connect = DriverManager.getConnection("jdbc:mysql://localhost/clinss?characterEncoding=UTF-8", System.getProperty("clinss.db.user", "dbuser"), System.getProperty("clinss.db.password", "DB_PASSWORD"));
			statement = connect.createStatement();		
			preparedStatement = connect.prepareStatement("SET NAMES utf8");
			preparedStatement.executeUpdate();
			statement = connect.createStatement();
			// The int id is written straight into the SQL text.
			resultSet = statement.executeQuery("select * from clinss.gujarati where id = "+id);
			while(resultSet.next()){
				doc.setId(Integer.toString(resultSet.getInt("id")));
				doc.setTitle(resultSet.getString("title"));
				Date date = resultSet.getDate("pubdate");
				doc.setYear(Integer.toString(date.getYear() + 1900));
				doc.setMonth(Integer.toString(date.getMonth() + 1));
				doc.setDay(Integer.toString(date.getDate()));
				resultSet.getString("firedoc");
			}
			return doc;
		}catch(Exception e){
			throw e;
		}finally{
			close();
		}
	}

	/**
	 * Closes in the order result set, statement, connection, skipping nulls so a call that failed
	 * before opening still ends cleanly.
	 */
	private void close() {
		try {
			if (resultSet != null) {
				resultSet.close();
			}

			if (statement != null) {
				statement.close();
			}

			if (connect != null) {
				connect.close();
			}
		} catch (Exception e) {

		}
	}
}

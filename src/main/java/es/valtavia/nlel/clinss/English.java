/*
 * Loads English corpus files into the clinss.english MySQL table and reads rows back. main pulls
 * title, date and content out of tagged text files and passes them to WriteToDB. queryDB prints
 * the rows within a day of a date, getDoc fills a FireDocument from one row, and loadMapTable
 * reads a tab-separated id mapping file. Each database method opens its own connection into the
 * shared fields and releases it through close() in its finally block, so one instance should run
 * only one of these calls at a time.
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

public class English {
	
		/**
		 * Each database method reassigns these fields so that close() can reach whatever was
		 * opened last.
		 */
		private Connection connect = null;
		private Statement statement = null;
		private PreparedStatement preparedStatement = null;
		private ResultSet resultSet = null;
		
		/**
		 * Prints id, title, pubdate and a derived file name per row, then the row count; queryDB
		 * calls it on the result set it has just stored.
		 */
		public void printRS(ResultSet myResultSet) throws SQLException{
			int count = 0;
			while(myResultSet.next()){
				System.out.print(resultSet.getInt("id")+"\t");
				System.out.print(resultSet.getString("title")+"\t");
				System.out.print(resultSet.getDate("pubdate")+"\t");
				System.out.println("english-document-"+resultSet.getInt("id")+".txt");
				count = count+1;
			}
			System.out.println("Total # of Records = "+count);
		}

		/**
		 * BETWEEN includes both ends, so (2010, 2, 10) builds '2010-2-10' and matches rows dated
		 * 9, 10 or 11 February 2010.
		 */
		public void queryDB(int year, int month, int date) throws Exception{
			try{
				Date pubdate = new Date(year - 1900, month-1, date);				
				Class.forName("com.mysql.jdbc.Driver");
				connect = DriverManager.getConnection("jdbc:mysql://localhost/clinss?characterEncoding=UTF-8", System.getProperty("clinss.db.user", "dbuser"), System.getProperty("clinss.db.password", "DB_PASSWORD"));
				statement = connect.createStatement();
				// The session character set is switched to utf8 before any text is read or
				// written.
				preparedStatement = connect.prepareStatement("SET NAMES utf8");
				preparedStatement.executeUpdate();
				statement = connect.createStatement();
				resultSet = statement.executeQuery("select * from clinss.english where pubdate between DATE_SUB('"+year+"-"+month+"-"+date+"', INTERVAL 1 DAY) and DATE_ADD('"+year+"-"+month+"-"+date+"', INTERVAL 1 DAY)");
				printRS(resultSet);
			}catch(Exception e){
				throw e;
			}finally{
				// Runs on success and on failure, so the connection is released after printing and
				// before any exception leaves.
				close();
			}
		}
		
		/**
		 * Each file must hold <title>, <date> as day-month-year, and <content>; the offsets 7, 6
		 * and 9 are the opening tag lengths. If a tag is missing, indexOf gives -1 and substring
		 * throws, which ends the whole run. For example, <date>10-02-2010</date> gives year 2010,
		 * month 2 and day 10.
		 */
		public static void main(String[] args) throws Exception{
			String srcPath = "/home/jdoe/Downloads/english-test.13/";
			English en = new English();
			for(File f : new File(srcPath).listFiles()){
				String name = f.getName();
				String fileText = FileIO.fileToString(f);
				String title = fileText.substring(fileText.indexOf("<title>")+7, fileText.indexOf("</title>"));
				String [] dateString = fileText.substring(fileText.indexOf("<date>")+6, fileText.indexOf("</date>")).split("-");
				String content	= fileText.substring(fileText.indexOf("<content>")+9, fileText.indexOf("</content>"));
				// Every row loaded here gets the same firedoc marker.
				String fireDoc = "non-fire-doc";						
				Date d = new Date(Integer.parseInt(dateString[2])-1900, Integer.parseInt(dateString[1])-1, Integer.parseInt(dateString[0]));
				en.WriteToDB(name, title, content, Integer.parseInt(dateString[2]), Integer.parseInt(dateString[1]), Integer.parseInt(dateString[0]), fireDoc);
			}

		}
		
		/**
		 * Each line reads "source<TAB>prefix-name-NUMBER.txt", as CorpusMain logs it. The third
		 * hyphen-separated piece up to ".txt" becomes the key and the first column the value. For
		 * example, "a.html\thindi-document-00012.txt" maps key 12 to "a.html", because parseInt
		 * drops leading zeros. A repeated id keeps the later line.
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
		 * Inserts one row in column order: id, title, pubdate, content, firedoc and two empty
		 * strings. The date constructor counts years from 1900 and months from 0, hence year -
		 * 1900 and month - 1. Any failure is rethrown after close().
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
				preparedStatement = connect.prepareStatement("insert into  clinss.english values (?, ?,?, ?, ?, ?, ?)");
				preparedStatement.setString(1, id);
				preparedStatement.setString(2, title);
				preparedStatement.setDate(3, new Date(year - 1900, month-1, date));
				preparedStatement.setString(4, content);
				preparedStatement.setString(5, firedoc);
				preparedStatement.setString(6, "");
				preparedStatement.setString(7, "");
				preparedStatement.executeUpdate();
			}catch(Exception e){
				throw e;
			}finally{
				close();
			}
		}
		
		public FireDocument getDoc(int id) throws Exception{
			try{
				FireDocument doc = new FireDocument();
				Class.forName("com.mysql.jdbc.Driver");
				connect = DriverManager.getConnection("jdbc:mysql://localhost/clinss?characterEncoding=UTF-8", System.getProperty("clinss.db.user", "dbuser"), System.getProperty("clinss.db.password", "DB_PASSWORD"));
				statement = connect.createStatement();		
				preparedStatement = connect.prepareStatement("SET NAMES utf8");
				preparedStatement.executeUpdate();
				statement = connect.createStatement();
				// The int id is placed directly into the SQL text.
				resultSet = statement.executeQuery("select * from clinss.english where id = "+id);
				while(resultSet.next()){
					doc.setId(Integer.toString(resultSet.getInt("id")));
					doc.setTitle(resultSet.getString("title"));
					Date date = resultSet.getDate("pubdate");
					// getYear counts from 1900 and getMonth from 0, so 2010-02-10 is stored as
					// year "2010", month "2" and day "10".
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
		 * Closes the result set, statement and connection in that order. Null checks cover a first
		 * call that failed before anything was opened.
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

/*
 * Loads Hindi corpus files into the clinss.hindi MySQL table and links each row to its source
 * article through a mapping file. main reads the mapping with loadMapTable, takes the numeric id
 * from each file name, and extracts title, date and content from the tags. It stores each record
 * through WriteToDB with the mapped source name as firedoc. It then reads back row 1 with getDoc
 * and prints rows near 10 February 2010 with queryDB. All database methods share the connection
 * fields, open fresh ones per call, and release them in close().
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

public class Hindi{

		/**
		 * Every database method overwrites these fields, and close() shuts down whatever they hold
		 * at that moment.
		 */
		private Connection connect = null;
		private Statement statement = null;
		private PreparedStatement preparedStatement = null;
		private ResultSet resultSet = null;
		
		/**
		 * Prints id, title, pubdate and a derived file name per row, then the total; queryDB calls
		 * it right after storing its result set.
		 */
		public void printRS(ResultSet myResultSet) throws SQLException{
			int count = 0;
			while(myResultSet.next()){
				System.out.print(resultSet.getInt("id")+"\t");
				System.out.print(resultSet.getString("title")+"\t");
				System.out.print(resultSet.getDate("pubdate")+"\t");
				System.out.println("hindi-document-"+resultSet.getInt("id")+".txt");
				count = count+1;
			}
			System.out.println("Total # of Records = "+count);
		}

		/**
		 * BETWEEN is inclusive, so (2010, 2, 10) builds '2010-2-10' and lists rows dated 9, 10 and
		 * 11 February 2010.
		 */
		public void queryDB(int year, int month, int date) throws Exception{
			try{
				Date pubdate = new Date(year - 1900, month-1, date);				
				Class.forName("com.mysql.jdbc.Driver");
				connect = DriverManager.getConnection("jdbc:mysql://localhost/clinss?characterEncoding=UTF-8", System.getProperty("clinss.db.user", "dbuser"), System.getProperty("clinss.db.password", "DB_PASSWORD"));
				statement = connect.createStatement();
				// Sets the session character set to utf8 before any Hindi text moves in either
				// direction.
				preparedStatement = connect.prepareStatement("SET NAMES utf8");
				preparedStatement.executeUpdate();
				statement = connect.createStatement();
				resultSet = statement.executeQuery("select * from clinss.hindi where pubdate between DATE_SUB('"+year+"-"+month+"-"+date+"', INTERVAL 1 DAY) and DATE_ADD('"+year+"-"+month+"-"+date+"', INTERVAL 1 DAY)");
				printRS(resultSet);
			}catch(Exception e){
				throw e;
			}finally{
				close();
			}
		}
		
		/**
		 * Processing order matters: the mapping is loaded first so that each file's id can be
		 * resolved, every file is then written, and only afterwards are the read-back checks run.
		 */
		public static void main(String[] args) throws Exception{
			String srcPath = "/media/msmith/data/clinss/hindi/hindi/";
			TIntObjectHashMap<String> map = new TIntObjectHashMap<String>();
			map = loadMapTable("etc/Hindi-Mapping.txt");
			Hindi hi = new Hindi();
			for(File f : new File(srcPath).listFiles()){
				String name = f.getName();
				String [] nameParts = name.split("-");
				// File names must have the form prefix-name-NUMBER.txt; for example,
				// "hindi-document-00012.txt" gives id 12, which is the key used in the mapping
				// table.
				int id = Integer.parseInt(nameParts[2].substring(0, nameParts[2].indexOf(".txt")));
				String fileText = FileIO.fileToString(f);
				// The offsets 7, 6 and 9 are the lengths of the opening tags; a missing tag gives
				// indexOf -1 and makes substring throw, stopping the run.
				String title = fileText.substring(fileText.indexOf("<title>")+7, fileText.indexOf("</title>"));
				String [] dateString = fileText.substring(fileText.indexOf("<date>")+6, fileText.indexOf("</date>")).split("-");
				String content	= fileText.substring(fileText.indexOf("<content>")+9, fileText.indexOf("</content>"));
				// Trove's get returns null for an id absent from the mapping, so such a row gets a
				// null firedoc.
				String fireDoc = map.get(id);						
				Date d = new Date(Integer.parseInt(dateString[2])-1900, Integer.parseInt(dateString[1])-1, Integer.parseInt(dateString[0]));
				// Passing the parsed int back as text stores "12" rather than "00012" for the
				// example above.
				hi.WriteToDB(Integer.toString(id), title, content, Integer.parseInt(dateString[2]), Integer.parseInt(dateString[1]), Integer.parseInt(dateString[0]), fireDoc);
			}
			FireDocument doc = hi.getDoc(1);
			System.out.println(doc.getTitle());
			hi.queryDB(2010, 2, 10);
		}
		
		/**
		 * Each line is "source<TAB>prefix-name-NUMBER.txt", as CorpusMain logs it. Column two is
		 * split on hyphens, and the third piece up to ".txt" is parsed as the key, with column one
		 * as the value. For example, "n.htm\thindi-document-00012.txt" puts 12 -> "n.htm". A
		 * repeated number keeps the later line.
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
		 * Binds id, title, pubdate, content and firedoc in table column order; the date takes year
		 * - 1900 and month - 1, the offsets java.sql.Date expects. On failure it prints the id and
		 * returns normally, so main continues with the next file.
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
				preparedStatement = connect.prepareStatement("insert into  clinss.hindi values (?, ?,?, ?, ?)");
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
		
		public FireDocument getDoc(int id) throws Exception{
			try{
				FireDocument doc = new FireDocument();
				Class.forName("com.mysql.jdbc.Driver");
				connect = DriverManager.getConnection("jdbc:mysql://localhost/clinss?characterEncoding=UTF-8", System.getProperty("clinss.db.user", "dbuser"), System.getProperty("clinss.db.password", "DB_PASSWORD"));
				statement = connect.createStatement();		
				preparedStatement = connect.prepareStatement("SET NAMES utf8");
				preparedStatement.executeUpdate();
				statement = connect.createStatement();
				// The int id is concatenated into the query text as its decimal form.
				resultSet = statement.executeQuery("select * from clinss.hindi where id = "+id);
				while(resultSet.next()){
					doc.setId(Integer.toString(resultSet.getInt("id")));
					doc.setTitle(resultSet.getString("title"));
					Date date = resultSet.getDate("pubdate");
					// getYear counts from 1900 and getMonth from 0, so 2010-02-10 gives "2010", "2"
					// and "10".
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
		 * Closes the result set, statement and connection in that order, skipping nulls for calls
		 * that failed before opening them.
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

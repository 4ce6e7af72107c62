package es.valtavia.nlel.clinss;

import es.valtavia.nlel.db.DriverManagerClass;
import es.valtavia.nlel.utils.FileIO;

import gnu.trove.map.hash.TIntObjectHashMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Takes the sum of all results
 * A DB table is used to store the relevance values
 *
 */
public class RelevanceJudgment {
	Map<String,HashMap<String, Double>> run;
	public static TIntObjectHashMap<String> loadMapTable(String filePath) throws IOException{
		TIntObjectHashMap<String> map = new TIntObjectHashMap<String>();
		String fileContent = FileIO.fileToString(new File(filePath));
		String[] fileLines = fileContent.split("\n");
		for (String line : fileLines) {
			String[] fields = line.split("\t");
			String[] pathParts = fields[1].split("-");
			int id = Integer.parseInt (pathParts[2].substring (0, pathParts[2].indexOf(".txt")));
			map.put(id, fields[0]);
			
		}
		return map;
	}

	TIntObjectHashMap<String> lang1 = new TIntObjectHashMap<String>();
	String lang="";
	DriverManagerClass dms;
		protected static Logger log;
		
		static {
			PropertyConfigurator.configure(RelevanceJudgment.class.getResource("nemo_log4j.properties"));
			log = Logger.getLogger("nemo");
		}
		
	
	
	public RelevanceJudgment(String lang){
		this.lang = lang;
		run = new HashMap<String,HashMap<String, Double>>();	
	}

	/**
	 * Loads the runs and adds them to the HashMap 
	 * @param runs
	 * @throws IOException
	 */
	public void loadRuns(File runs[]) throws IOException{
		log.debug("Loading the Runs..");
		for(int i=0;i< runs.length;i++){
			if(runs[i].getName().startsWith(".")){
				// skip hidden files
			}
			else{
				BufferedReader br = new BufferedReader(new FileReader(runs[i]));
				String line="";
				while((line = br.readLine())!=null){
					String[] cols = line.split(" ");	//queryid, Q0, docid, rank, score, label
					String lang1 = cols[0].trim();
					String lang2 = cols[2].trim();
					double score = Double.parseDouble(cols[4].trim());
					HashMap<String, Double> docScores = new HashMap<String, Double>();
					if(run.containsKey(lang1)){
							docScores = run.get(lang1);
							if(docScores.containsKey(lang2)){
								docScores.put(lang2, docScores.get(lang2)+score);
							}		
							else{
								docScores.put(lang2, score);
							}
					}
					else{
						docScores.put(lang2, score);
						run.put(lang1, docScores);
					}
				}
				br.close();
			}//end of Else
		}//end of for loop
		log.debug("Runs Loaded Successfully!");
	}//end of loadRuns

	/**
	 * Loads the runs and adds them to the HashMap 
	 * @param runs
	 * @param n int value of N TOP RESULT in drun
	 * @throws IOException
	 */
	public void loadRuns(File runs[], int n) throws IOException{
		log.debug("Loading the Runs..");
		int runs_added=0;
		for(int i=0;i< runs.length;i++){
			if(runs[i].getName().startsWith(".")){
				// skip hidden files
			}
			else{
				System.out.println("Processing : "+runs[i].getName());
				runs_added++;
				BufferedReader br = new BufferedReader(new FileReader(runs[i]));
				String line="";
				while((line = br.readLine())!=null){
					String[] cols = line.split(" ");	//queryid, Q0, docid, rank, score, label
					String lang1 = cols[0].trim();
					String lang2 = cols[2].trim();
					int rank = Integer.parseInt(cols[3].trim());
					double score = Double.parseDouble(cols[4].trim());
					HashMap<String, Double> docScores = new HashMap<String, Double>();
					if(run.containsKey(lang1)){
						if(rank <= n){
							docScores = run.get(lang1);
							if(docScores.containsKey(lang2)){
								docScores.put(lang2, docScores.get(lang2)+score);
							}		
							else{
								docScores.put(lang2, score);
							}
						}
					}
					else if(rank <= n){
						docScores.put(lang2, score);
						run.put(lang1, docScores);
					}
				}
				br.close();
			}//end of Else
		}//end of for loop
		log.debug("Total Runs Added = "+runs_added);
		log.debug("Runs Loaded Successfully!");
	}//end of loadRuns
	
	/**
	 * Charges the DB table with runs loaded in the HashMap
	 * @param tableName
	 * @throws SQLException
	 */
	public void chargeDB(String dbName, String tableName) throws SQLException{
		int total=0;
		for(String lang1: run.keySet()){
			int innercount=0;
			for(String lang2: run.get(lang1).keySet()){
				innercount++;
				String ifExistStmt = "SELECT COUNT(*) FROM "+tableName+" WHERE lang1 like \""+escape(lang1)+"\" and lang2 like \""+escape(lang2)+"\";";
				int count = dms.checkIfExists(dbName, tableName, ifExistStmt);
				if(count==0){
					total++;
					String statement = "insert into " + dbName + "." + tableName + " (lang1, lang2, score, rel, user) " + 
							"VALUES ( \""+escape(lang1)+"\", \""+escape(lang2)+"\", "+run.get(lang1).get(lang2).floatValue()+", -1, NULL );";		
					dms.insert2Table(dbName, tableName, statement);
				}	
			}
			System.out.println(lang1+" "+innercount);
		}
		System.out.println("Total Entries Added:\t"+total);
	}

	// Escapes backslashes and double quotes for use inside a double-quoted SQL string literal
	private static String escape(String value){
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}
	
	public static void main(String args[]) throws IOException, SQLException{
		String poolDir = "/home/user2/clinss/2013/runs/pool-1/";
		File runs[] = new File(poolDir).listFiles();
		
		RelevanceJudgment rj = new RelevanceJudgment("hi");
		rj.loadRuns(runs,10);
		
		rj.dms = new DriverManagerClass();
		rj.dms.createConnection("localhost");
		log.debug("Connection SuccessFul");
		rj.dms.createQrelTable("clinss", "tmpqrel");
		rj.chargeDB("clinss","tmpqrel");
	}
	
	
}

package es.valtavia.nlel.wrapper;

import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenStreamException;

import es.valtavia.nlel.preprocess.ArabicStemmer;

import gnu.trove.map.hash.TIntFloatHashMap;
import gnu.trove.map.hash.TIntObjectHashMap;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.terrier.indexing.Collection;
import org.terrier.indexing.SimpleFileCollection;
import org.terrier.indexing.tokenisation.Tokeniser;
import org.terrier.matching.ResultSet;
import org.terrier.querying.Manager;
import org.terrier.querying.SearchRequest;
import org.terrier.querying.parser.TerrierLexer;
import org.terrier.querying.parser.TerrierQueryParserTokenTypes;
import org.terrier.structures.Index;
import org.terrier.structures.IndexOnDisk;
import org.terrier.structures.LexiconEntry;
import org.terrier.structures.indexing.classical.BasicIndexer;
import org.terrier.structures.postings.IterablePosting;
import org.terrier.terms.BaseTermPipelineAccessor;
import org.terrier.terms.Stopwords;
import org.terrier.terms.TermPipeline;
import org.terrier.utility.ApplicationSetup;

/**
 * Indexing, look-ups and querying over Terrier 4.2. Terrier keeps its settings in static
 * ApplicationSetup properties, so each call that builds or loads an index sets the ones it needs
 * first; the tokeniser and term pipeline an index was built with are recorded in its properties
 * and restored by loadIndex.
 */
public class TerrierWrapper {

	/** The Terrier settings that decide how text becomes terms, recorded with each index. */
	static final String[] PIPELINE_KEYS = {"tokeniser", "termpipelines", "stopwords.filename"};

	/** docid to document file name of the loaded index */
	public Map<Integer,String> idMap = new HashMap<Integer,String>();
	String path_to_terrier;
	String path_to_index;
	String prefix;
	List<File> documents = new ArrayList<File>();
	IndexOnDisk index;
	Manager manager;
	Tokeniser tokeniser;
	BaseTermPipelineAccessor pipeline;
	Stopwords stopwords;
	BaseTermPipelineAccessor stemmer;

	/**
	 * @param path_to_terrier Terrier home; its etc/terrier.properties is read when present
	 */
	public TerrierWrapper(String path_to_terrier) {
		this.path_to_terrier = new File(path_to_terrier).getAbsolutePath();
		System.setProperty("terrier.home", this.path_to_terrier);
		// the first use of ApplicationSetup reads the home set above; a later home is read here
		if (!this.path_to_terrier.equals(ApplicationSetup.TERRIER_HOME))
			ApplicationSetup.bootstrapInitialisation();
	}

	/** Sets Terrier's tokeniser for lang: its English tokeniser for "en", its UTF tokeniser (any script) otherwise. */
	public void setLanguage(String lang) {
		ApplicationSetup.setProperty("tokeniser", lang.equals("en") ? "EnglishTokeniser" : "UTFTokeniser");
	}

	/** Lists the files under path_to_data, subfolders included, in path order. */
	public void loadDocuments(String path_to_data) {
		documents.clear();
		listFiles(new File(path_to_data));
		Collections.sort(documents);
	}

	void listFiles(File dir) {
		File[] files = dir.listFiles();
		if (files == null)
			throw new IllegalArgumentException("Not a readable folder: " + dir);
		for (File f : files) {
			if (f.isDirectory())
				listFiles(f);
			else
				documents.add(f);
		}
	}

	public void setIndex(String path, String prefix) {
		this.path_to_index = path;
		this.prefix = prefix;
	}

	/** Builds the index named by setIndex from the files under path_to_data. */
	public void prepareIndex(String path_to_data, String ext, String lang, boolean stopword_removal, boolean stem)
			throws IOException {
		loadDocuments(path_to_data);
		prepareIndex(path_to_index, prefix, ext, lang, stopword_removal, stem);
	}

	/**
	 * Indexes the loaded documents whose names end in ext as path_to_index/prefix, and writes
	 * prefix.docid.map beside it and etc/collection.spec in the Terrier home, both in docid order.
	 */
	public void prepareIndex(String path_to_index, String prefix, String ext, String lang, boolean stopword_removal,
			boolean stem) throws IOException {
		setLanguage(lang);
		// Terrier takes a relative index path as relative to its var folder
		path_to_index = new File(path_to_index).getAbsolutePath();
		List<String> files = new ArrayList<String>();
		for (File f : documents)
			if (f.getName().endsWith(ext))
				files.add(f.getAbsolutePath());
		List<String> pipes = new ArrayList<String>();
		if (stopword_removal)
			pipes.add("Stopwords");
		if (stem && stemmerName(lang) != null)
			pipes.add(stemmerName(lang));
		ApplicationSetup.setProperty("termpipelines", String.join(",", pipes));
		ApplicationSetup.setProperty("stopwords.filename", stopwordFile(lang));
		// any extension is read as plain text, so every listed file gets its docid
		ApplicationSetup.setProperty("indexing.simplefilecollection.defaultparser", "FileDocument");
		new File(path_to_index).mkdirs();
		new BasicIndexer(path_to_index, prefix).index(new Collection[] {new SimpleFileCollection(files, false)});
		IndexOnDisk built = Index.createIndex(path_to_index, prefix);
		for (String key : PIPELINE_KEYS)
			built.setIndexProperty(key, ApplicationSetup.getProperty(key, ""));
		built.flush();
		built.close();

		PrintStream map = new PrintStream(new File(path_to_index, prefix + ".docid.map"), "UTF-8");
		new File(path_to_terrier, "etc").mkdirs();
		PrintStream spec = new PrintStream(new File(path_to_terrier, "etc/collection.spec"), "UTF-8");
		for (int i = 0; i < files.size(); i++) {
			map.println(i + "\t" + new File(files.get(i)).getName());
			spec.println(files.get(i));
		}
		map.close();
		spec.close();
	}

	public boolean indexExists(String path, String prefix) {
		return Index.existsIndex(new File(path).getAbsolutePath(), prefix);
	}

	/**
	 * Opens path/prefix for the look-ups, vectors and queries below, with the tokeniser and term
	 * pipeline it was built with (for an index built elsewhere: the lang's tokeniser and the
	 * current Terrier settings), and reads its docid.map into idMap when there is one.
	 */
	public void loadIndex(String path, String prefix, String lang) throws IOException {
		IndexOnDisk loaded = Index.createIndex(new File(path).getAbsolutePath(), prefix);
		if (loaded == null)
			throw new IOException("Cannot load Terrier index " + prefix + " in " + path + ": " + Index.getLastIndexLoadError());
		if (index != null)
			index.close();
		index = loaded;
		setLanguage(lang);
		for (String key : PIPELINE_KEYS)
			if (index.getIndexProperty(key, null) != null)
				ApplicationSetup.setProperty(key, index.getIndexProperty(key, null));
		ApplicationSetup.setProperty("querying.postprocesses.order", "QueryExpansion");
		ApplicationSetup.setProperty("querying.postprocesses.controls", "qe:QueryExpansion");
		tokeniser = Tokeniser.getTokeniser();
		String pipes = ApplicationSetup.getProperty("termpipelines", "").trim();
		pipeline = new BaseTermPipelineAccessor(pipes.length() == 0 ? new String[0] : pipes.split("\\s*,\\s*"));
		manager = new Manager(index);
		idMap.clear();
		File map = new File(path, prefix + ".docid.map");
		if (map.exists()) {
			TIntObjectHashMap<String> names = learnDocName(map.getPath());
			for (int docid : names.keys())
				idMap.put(docid, names.get(docid));
		}
	}

	/** Loads Terrier's English list for "en", else share/stopword-list-lang.txt of the Terrier home. */
	public void setStopwordRemoval(String lang) {
		stopwords = new Stopwords(null, stopwordFile(lang));
	}

	public boolean isStopWord(String word) {
		return stopwords.isStopword(word);
	}

	/** Porter for "en", the project's ArabicStemmer for "ar", Terrier's Snowball stemmer for another language that has one. */
	public void setStemmer(String lang) {
		String name = stemmerName(lang);
		stemmer = name == null ? null : new BaseTermPipelineAccessor(name);
	}

	public String stem(String word) {
		return stemmer == null ? word : stemmer.pipelineTerm(word);
	}

	String stopwordFile(String lang) {
		return lang.equals("en") ? "resource:/stopword-list.txt"
				: new File(path_to_terrier, "share/stopword-list-" + lang + ".txt").getAbsolutePath();
	}

	static String stemmerName(String lang) {
		if (lang.equals("en"))
			return "PorterStemmer";
		if (lang.equals("ar"))
			return ArabicStemming.class.getName();
		String name = new Locale(lang).getDisplayLanguage(Locale.ENGLISH) + "SnowballStemmer";
		try {
			Class.forName("org.terrier.terms." + name);
			return lang.length() > 0 ? name : null;
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/** Terrier term pipeline stage that stems with the project's ArabicStemmer. */
	public static class ArabicStemming implements TermPipeline {
		final TermPipeline next;
		final ArabicStemmer stemmer = new ArabicStemmer();

		public ArabicStemming(TermPipeline next) {
			this.next = next;
		}

		public void processTerm(String term) {
			if (term != null)
				next.processTerm(stemmer.stemWord(term));
		}

		public boolean reset() {
			return next.reset();
		}
	}

	/** Number of terms in the loaded lexicon. */
	public int getDimension() {
		return index.getLexicon().numberOfEntries();
	}

	/** @return the term's id, or -1 when it is not in the lexicon */
	public int getTermId(String term) {
		LexiconEntry le = index.getLexicon().getLexiconEntry(term);
		return le == null ? -1 : le.getTermId();
	}

	public String getTerm(int termId) {
		return index.getLexicon().getLexiconEntry(termId).getKey();
	}

	/** term to document frequency */
	public Map<String,Integer> getTermDFTable() {
		Map<String,Integer> map = new HashMap<String,Integer>();
		for (Map.Entry<String,LexiconEntry> e : index.getLexicon())
			map.put(e.getKey(), e.getValue().getDocumentFrequency());
		return map;
	}

	/** term id to document frequency */
	public Map<Integer,Integer> getTermIdDFTable() {
		Map<Integer,Integer> map = new HashMap<Integer,Integer>();
		for (Map.Entry<String,LexiconEntry> e : index.getLexicon())
			map.put(e.getValue().getTermId(), e.getValue().getDocumentFrequency());
		return map;
	}

	/** term id to collection frequency */
	public Map<Integer,Integer> getTFTable() {
		Map<Integer,Integer> map = new HashMap<Integer,Integer>();
		for (Map.Entry<String,LexiconEntry> e : index.getLexicon())
			map.put(e.getValue().getTermId(), e.getValue().getFrequency());
		return map;
	}

	public int getTotIndexedDocs() {
		return index.getCollectionStatistics().getNumberOfDocuments();
	}

	/** @return the term's collection frequency, 0 when it is not in the lexicon */
	public int getTfOPCA(String term) {
		LexiconEntry le = index.getLexicon().getLexiconEntry(term);
		return le == null ? 0 : le.getFrequency();
	}

	/** Rows docid 0..docs-1, each term id to its frequency in the document; every row is present. */
	public TIntObjectHashMap<TIntFloatHashMap> termDocMatrixOPCA(int docs) throws IOException {
		TIntObjectHashMap<TIntFloatHashMap> m = new TIntObjectHashMap<TIntFloatHashMap>();
		for (int docid = 0; docid < docs; docid++)
			m.put(docid, docid < getTotIndexedDocs() ? getVector(docid, true) : new TIntFloatHashMap());
		return m;
	}

	/** Line i of a collection.spec is docid i; values are the files' names. */
	public Map<Integer,String> learnDocId(String collectionSpec) throws IOException {
		Map<Integer,String> map = new HashMap<Integer,String>();
		int docid = 0;
		for (String line : Files.readAllLines(new File(collectionSpec).toPath(), StandardCharsets.UTF_8))
			if (line.trim().length() > 0 && !line.startsWith("#"))
				map.put(docid++, new File(line.trim()).getName());
		return map;
	}

	/** Reads a docid.map: one docid TAB file name line a document. */
	public TIntObjectHashMap<String> learnDocName(String docidMapFile) throws IOException {
		TIntObjectHashMap<String> map = new TIntObjectHashMap<String>();
		for (String line : Files.readAllLines(new File(docidMapFile).toPath(), StandardCharsets.UTF_8)) {
			String[] cols = line.split("\t", 2);
			if (cols.length == 2)
				map.put(Integer.parseInt(cols[0].trim()), cols[1]);
		}
		return map;
	}

	/**
	 * The document's vector from the direct index: term id to count when wordcount, else count
	 * over the document's length.
	 */
	public TIntFloatHashMap getVector(int docid, boolean wordcount) throws IOException {
		TIntFloatHashMap vec = new TIntFloatHashMap();
		int length = index.getDocumentIndex().getDocumentLength(docid);
		if (length == 0)
			return vec;
		IterablePosting ip = index.getDirectIndex().getPostings(index.getDocumentIndex().getDocumentEntry(docid));
		while (ip.next() != IterablePosting.EOL)
			vec.put(ip.getId(), wordcount ? ip.getFrequency() : (float) ip.getFrequency() / length);
		ip.close();
		return vec;
	}

	public TIntFloatHashMap getVector(File file, boolean wordcount) throws IOException {
		return getVector(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), wordcount);
	}

	/**
	 * The text's vector as the index would see it; terms not in the lexicon are dropped but count
	 * in the length.
	 */
	public TIntFloatHashMap getVector(String text, boolean wordcount) {
		TIntFloatHashMap vec = new TIntFloatHashMap();
		List<String> tokens = getTokens(text);
		for (String t : tokens) {
			int id = getTermId(t);
			if (id >= 0)
				vec.adjustOrPutValue(id, 1, 1);
		}
		if (!wordcount)
			for (int id : vec.keys())
				vec.put(id, vec.get(id) / tokens.size());
		return vec;
	}

	/** The text's terms after the loaded index's tokeniser and term pipeline. */
	public List<String> getTokens(String text) {
		List<String> terms = new ArrayList<String>();
		for (String t : tokeniser.getTokens(text)) {
			String term = t == null ? null : pipeline.pipelineTerm(t);
			if (term != null)
				terms.add(term);
		}
		return terms;
	}

	/**
	 * The words Terrier's query lexer finds in the query, joined by single spaces; query syntax
	 * and punctuation are dropped ('.', which the lexer does not take, counts as a space).
	 */
	public String tokenizeTerrier(String query) throws RecognitionException, TokenStreamException {
		TerrierLexer lexer = new TerrierLexer(new StringReader(query.replace('.', ' ')));
		List<String> words = new ArrayList<String>();
		for (Token t = lexer.nextToken(); t.getType() != Token.EOF_TYPE; t = lexer.nextToken())
			if (t.getType() == TerrierQueryParserTokenTypes.ALPHANUMERIC)
				words.add(t.getText());
		return String.join(" ", words);
	}

	/**
	 * Runs the query on the loaded index with the weighting model (e.g. "TF_IDF"); qe switches
	 * query expansion on with n expansion terms.
	 */
	public ResultSet getResultSet(String query, String model, boolean qe, int n) {
		SearchRequest srq = manager.newSearchRequestFromQuery(query);
		srq.addMatchingModel("Matching", model);
		if (qe) {
			srq.setControl("qe", "on");
			ApplicationSetup.EXPANSION_TERMS = n;
		}
		manager.runPreProcessing(srq);
		manager.runMatching(srq);
		manager.runPostProcessing(srq);
		manager.runPostFilters(srq);
		return srq.getResultSet();
	}
}

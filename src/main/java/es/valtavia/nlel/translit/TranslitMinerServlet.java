/*
 * Serves a page that finds terms similar to a user-entered term through a TransliterationMiner
 * built once in init. init sets the miner to 1- and 2-grams and loads its network, feature index
 * and data before any request is handled. doPost queries the miner with the posted term and
 * threshold, times the query and forwards the results to a JSP. doGet only echoes the parameters
 * to that JSP, and both handlers share the dispatcher and miner.
 */
package es.valtavia.nlel.translit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TranslitMinerServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	public static String sessionId = null;	
	public static String userName = null;
	/**
	 * Dispatcher for the one JSP that every handler forwards to; it is set in init.
	 */
	private RequestDispatcher homeJsp;
	/**
	 * Built and filled in init; doPost relies on its model, feature index and data already being
	 * loaded.
	 */
	private TransliterationMiner tm;

	@Override
	public void destroy() {
		super.destroy();
		System.out.println("inside destroy");
	}

	@Override
	public void init(ServletConfig config) throws ServletException {
		ServletContext context = config.getServletContext();
		homeJsp = context.getRequestDispatcher("/WEB-INF/jsp/analyseTranslit.jsp");
		tm = new TransliterationMiner();
		try {
			// Sets n-gram sizes 1 and 2 on the miner before any load call runs.
			int []g = {1,2};
			tm.setGrams(g);
			tm.loadModel1Network("/home/someuser/workspace/Nemo/objects/deep/translit/fineenrsmweights20linear", true, "linear");
			System.out.println("[info] Autoencoder Loaded.");
			tm.loadFeatureIndex("/home/someuser/workspace/Nemo/etc/translit/feature-id-model1.txt");
			System.out.println("[info] Feature Index Loaded.");
			tm.loadData("/home/someuser/workspace/Nemo/objects/deep/translit/termIndexModel1Songs.obj", "/home/someuser/workspace/Nemo/objects/deep/translit/projectedDataModel1Songs.obj", "etc/translit/lexicon.txt", 1);
			System.out.println("[info] Data Loaded.\n\n");
		} catch (IOException e) {
			// Any load failure becomes a ServletException, so init fails and the container does
			// not put the servlet into service.
			throw new ServletException(e);
		} catch (Exception e){
			throw new ServletException(e);
		}
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		String input = req.getParameter("newterm");
		// GET runs no search. It only echoes the term and threshold to the page; a missing or empty
		// threshold is the default, as in POST.
		String newtheta = req.getParameter("newtheta");
		// For example, newtheta=0.8 gives 0.8, while a non-numeric value makes parseDouble throw
		// NumberFormatException.
		double theta = (newtheta == null || newtheta.length() <= 0) ? 0.95 : Double.parseDouble(newtheta);
		System.out.println(input);
		req.setAttribute("term", input);
		req.setAttribute("theta", Double.toString(theta));
		homeJsp.forward(req, resp);	
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		// This must run before the first getParameter call, or the posted term is decoded with the
		// container default charset.
		req.setCharacterEncoding("UTF-8");
		String input = req.getParameter("newterm");
		
		
		double theta  = 0.0;
		// a missing or empty threshold falls back to the default
		if(req.getParameter("newtheta") == null || req.getParameter("newtheta").length()<=0){
			theta = 0.95;
		}else{
			theta = Double.parseDouble(req.getParameter("newtheta"));
		}

		System.out.println("User Term = " + input);
		// Forwarding a committed response throws IllegalStateException, so the search and forward
		// run only while the response is uncommitted.
		if(input.length()>0 && !resp.isCommitted()){
			long startTimeMs = System.currentTimeMillis();
			// Uses the cosine measure with theta as the threshold. Every returned term is copied.
			List<String> topTerms = tm.topTerms(input, "cosine", theta, false);
			long taskTimeMs = System.currentTimeMillis() - startTimeMs;
			// Converts milliseconds to seconds; for example, 1250 ms gives 1.25.
			double time = taskTimeMs/1000.0;
			List<String> shownTerms = new ArrayList<String>();
			for(String s:topTerms){
				System.out.println(s);
				shownTerms.add(s);
			}
			req.setAttribute("term", input);
			req.setAttribute("theta", Double.toString(theta));
			req.setAttribute("list", shownTerms);
			req.setAttribute("time", Double.toString(time));
			homeJsp.forward(req, resp);
		}else{		
			// This branch sets no list attribute, so the page gets only NA values.
			if(!resp.isCommitted())
			req.setAttribute("term", "NA");
			req.setAttribute("theta", "NA");
			req.setAttribute("time", "NA");
			homeJsp.forward(req, resp);
		}
	}
}

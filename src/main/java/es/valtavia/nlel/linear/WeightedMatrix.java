/*
 * Builds per-language term-document matrices from Terrier indexes and combines them into a mean
 * vector and a scatter matrix. main indexes Hindi and English documents and loads each index to
 * print sample term frequencies and read its dimension. It keeps the larger dimension, turns each
 * language into a DMatrix, averages their columns into a mean vector and forms S from the products
 * D^T D. generateDMatrix needs path_to_index, max_dim and max_docs set first, and it calls
 * loadIndex itself with the language as prefix.
 */
package es.valtavia.nlel.linear;

import es.valtavia.nlel.structures.Matrix;
import es.valtavia.nlel.structures.Vector;
import es.valtavia.nlel.wrapper.TerrierWrapper;

import gnu.trove.map.hash.TIntFloatHashMap;

import java.io.IOException;

class WeightedMatrix {

	TerrierWrapper terrier;
	String path_to_index;
	int max_dim;		//Maximum dimension among languages
	int max_docs;		//Maximum no of doc 
	int tot_docs;		//Sum of all noc
	
	WeightedMatrix(String path_to_terrier)
	{
		terrier = new TerrierWrapper(path_to_terrier);
	}
	
	public void setIndexPath(String path)
	{
		path_to_index = path;
	}
	
	public void setMaxDim(int dim)
	{
		max_dim = dim;
	}
	
	public void setMaxDocs(int max_docs)
	{
		this.max_docs = max_docs;
	}
	
	/**
	 * @param args
	 * @throws IOException
	 */
	public static void main(String[] args) throws IOException {
		
		/**INITIALIZATIONS 
		* 
		*/
		WeightedMatrix wm = new WeightedMatrix("/home/asmith/workspace/terrier-3.5/");

		/**
		 * Change the index path 
		 */
		wm.setIndexPath("/home/jdoe/workspace/terrier-3.5/var/index/opca/");
		
		/**
		 * Make the inverted index for each language
		 */
		wm.createIndex("/home/jdoe/workspace/terrier-3.5/var/index/opca/", "hi", "txt", "etc/data/lsi_test/hi/", "hi", false, false);
		wm.createIndex("/home/jdoe/workspace/terrier-3.5/var/index/opca/", "en", "txt", "etc/data/lsi_test/en/", "en", false, false);
		
		/**
		 * The following calls will load the properties and files into Terrier's memory for later use
		 */
		wm.terrier.loadIndex("/home/jdoe/workspace/terrier-3.5/var/index/opca/", "hi", "hi");
		
		System.out.println("Term Frequency of " + " नूपुर " + " = " + wm.terrier.getTfOPCA("नूपुर"));
		System.out.println("Term Frequency of " + " सोमवार " + " = " + wm.terrier.getTfOPCA("सोमवार"));
		
		int dim_hi = wm.terrier.getDimension();
		
		wm.terrier.loadIndex("/home/jdoe/workspace/terrier-3.5/var/index/opca/", "en", "en");
		
		System.out.println("Term Frequency of " + "Nupur" + "  = " + wm.terrier.getTfOPCA("Nupur".toLowerCase()));
		System.out.println("Term Frequency of " + " Monday " + " = " + wm.terrier.getTfOPCA("Monday".toLowerCase()));
		
		int dim_en = wm.terrier.getDimension();
	    
	    //Finding out final dimension
	    if(dim_en > dim_hi)
	    	wm.setMaxDim(dim_en);
	    else
	    	wm.setMaxDim(dim_hi);
	    
	    System.out.println("En Dim = "+dim_en+" Hi dim = "+dim_hi+" Final Dim = "+ wm.max_dim);

	    /**	
		* We have 'i' languages so we'll first create 'i' term-document matrices (eg Hindi,English) now we have 'i' matrices.
		*/
	    wm.setMaxDocs(2);
	    DMatrix d_hi = wm.generateDMatrix("hi");
	    DMatrix d_en = wm.generateDMatrix("en");
	    
	    // Order is English then Hindi; generateMeanVector and generateSMatrix combine only entries
	    // 0 and 1.
	    DMatrix d[] = new DMatrix[2];
	    d[0] = d_en;
	    d[1] = d_hi;
	    Vector mean = new Vector(wm.max_docs,wm.generateMeanVector(d));
	    float mean_value = Vector.dotProduct(mean, mean);
	    System.out.println("Mean Product = " + mean_value);
	    
	    Matrix S = wm.generateSMatrix(d, mean_value);
	    S.printMatrix("etc/S.txt");
	    System.out.println("Done");
	}
	
	public void createIndex(String path_to_index, String prefix, String ext, String path_to_data, String lang, boolean stopword_removal, boolean stem ) throws IOException
	{
		terrier.loadDocuments(path_to_data);
		terrier.prepareIndex(path_to_index, prefix, ext, lang, stopword_removal, stem);
	}
	
	/**
	 * The language doubles as the index prefix, matching the prefixes main gave createIndex.
	 */
	public DMatrix generateDMatrix(String lang) throws IOException
	{
		DMatrix d =  new DMatrix(lang, max_docs, max_dim);
		terrier.loadIndex(path_to_index, lang, lang);
		d.D = new Matrix(max_docs, max_dim, terrier.termDocMatrixOPCA(2));
		return d;
	}
	
	/**
	 * Averages two matrices cell by cell over max_docs by max_dim, reading absent rows or cells as
	 * 0: 0.5 and a missing entry give 0.25. Every cell is written, zeros included, so the result
	 * holds all max_docs*max_dim entries.
	 */
	public DMatrix generateMeanDMatrix(DMatrix di, DMatrix dj)
	{
		DMatrix dm = new DMatrix("mean", max_docs, max_dim);
		for(int i=0;i<max_docs;i++)
		{
			for(int j=0; j<max_dim;j++)
			{
				float temp1=0, temp2=0,value=0;
				temp1 = di.D.m.contains(i)?(di.D.m.get(i).contains(j)?di.D.m.get(i).get(j):0):0;
				temp2 = dj.D.m.contains(i)?(dj.D.m.get(i).contains(j)?dj.D.m.get(i).get(j):0):0;
				value = (temp1+temp2)/2;
				if(!dm.D.m.contains(i))
				{
					TIntFloatHashMap inner = new TIntFloatHashMap();
					inner.put(j, value);
					dm.D.m.put(i, inner);
				}
				else
					dm.D.m.get(i).put(j, value);
				
			}
		}
		return dm;
	}
	
	/**
	 * For each column i, sums that column over every row of both matrices and halves the total.
	 * Values 0.2 and 0.4 in one language and 0.6 in the other give (1.2)/2 = 0.6. Rows 0 up to the
	 * size of d[0] are read from both matrices, so each must have those rows present.
	 */
	public TIntFloatHashMap generateMeanVector(DMatrix d[])
	{
		TIntFloatHashMap mean = new TIntFloatHashMap();
		for(int i=0;i<max_dim;i++)
		{
			float mean_final = 0;
			for(int k=0;k<2;k++)
			{
				float score_m = 0;
				for(int j=0;j<d[0].D.m.size();j++)
				{
					if(d[k].D.m.get(j).contains(i))
							score_m += d[k].D.m.get(j).get(i);
				}
				mean_final += score_m;
			}
			mean.put(i, mean_final/2);
		}
		return mean;
	}
	
	/**
	 * Multiplies a 2x3 by a 3x4 matrix with known entries, then transposes the result. The product
	 * should have rows 38 44 50 56 and 83 98 113 128.
	 */
	public void testMatrixMult()
	{
		Matrix a = new Matrix(2,3);
		Matrix b = new Matrix(3,4);
		
		a.m.put(0, new TIntFloatHashMap());
		a.m.get(0).put(0, 1);
		a.m.get(0).put(1, 2);
		a.m.get(0).put(2, 3);
		a.m.put(1, new TIntFloatHashMap());
		a.m.get(1).put(0, 4);
		a.m.get(1).put(1, 5);
		a.m.get(1).put(2, 6);
		
		b.m.put(0, new TIntFloatHashMap());
		b.m.get(0).put(0, 1);
		b.m.get(0).put(1, 2);
		b.m.get(0).put(2, 3);
		b.m.get(0).put(3, 4);
		b.m.put(1, new TIntFloatHashMap());
		b.m.get(1).put(0, 5);
		b.m.get(1).put(1, 6);
		b.m.get(1).put(2, 7);
		b.m.get(1).put(3, 8);
		b.m.put(2, new TIntFloatHashMap());
		b.m.get(2).put(0, 9);
		b.m.get(2).put(1, 10);
		b.m.get(2).put(2, 11);
		b.m.get(2).put(3, 12);
		
		Matrix c = Matrix.matrixMult(a, b);
		Matrix.matrixTranspose(c);
	}
	
	/**
	 * For each language, computes D^T D, a max_dim by max_dim matrix, and divides it by the number
	 * of languages times max_docs (2*2 = 4 in main). S is the sum of the first two scaled
	 * products.
	 */
	public Matrix generateSMatrix(DMatrix d[], float mean_value)
	{
		Matrix S = new Matrix(max_dim,max_dim);
		Matrix temp[] = new Matrix[2];
		for(int i=0; i < temp.length; i++)
			temp[i] =  new Matrix( max_dim, max_dim);
		
		for(int i=0; i < d.length; i++)
		{
			Matrix x = Matrix.matrixTranspose(d[i].D);
			temp[i] = Matrix.matrixMult(x,d[i].D);
			temp[i] = Matrix.scalarDiv(temp[i], d.length*max_docs);
		}
		S = Matrix.matrixAddition(temp[0], temp[1]);
		
		return S;
		
		
	}
	
	public Matrix generateNMatrix(DMatrix dm[])
	{
		return new Matrix(max_dim, max_dim);
	}
}

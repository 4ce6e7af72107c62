package es.valtavia.nlel.translit;

import java.net.InetSocketAddress;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletException;

import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Test helper: serves src/main/webapp on a free localhost port with the Jetty 9.2 and Jasper 8 that
 * Terrier brings onto the test classpath. TranslitMinerServletTest loads it in a class loader
 * without hadoop-core's Jasper 5.5, jsp-2.1 and JDT jars, which shadow Jasper 8.
 */
public class JettyWebApp {

	static Server server;

	public static int start(String war) throws Exception {
		// the webapp's class loader takes this thread's context loader as its parent
		Thread.currentThread().setContextClassLoader(JettyWebApp.class.getClassLoader());
		// Jetty's own logger at INFO, instead of debug output through slf4j
		System.setProperty("org.eclipse.jetty.util.log.class", "org.eclipse.jetty.util.log.StdErrLog");
		server = new Server(new InetSocketAddress("localhost", 0));
		WebAppContext ctx = new WebAppContext(war, "/");
		ctx.setAttribute("org.apache.tomcat.InstanceManager", new SimpleInstanceManager());
		// Jetty's annotations module, which would start Jasper's initializer, is not on the classpath
		ctx.addEventListener(new ServletContextListener() {
			public void contextInitialized(ServletContextEvent e) {
				try {
					new JettyJasperInitializer().onStartup(null, e.getServletContext());
				} catch (ServletException x) {
					throw new IllegalStateException(x);
				}
			}

			public void contextDestroyed(ServletContextEvent e) {
			}
		});
		server.setHandler(ctx);
		server.start();
		return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	public static void stop() throws Exception {
		server.stop();
	}
}

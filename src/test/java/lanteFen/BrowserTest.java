/*
 * Drives a real Browser frame through its Swing components as a user would. Setup starts a
 * separate Java process serving HTTP on a free port, routes the JVM's HTTP traffic to it as a
 * proxy so HOME resolves there, clears the first-run preference and opens one frame that all tests
 * share. Helpers find components by type and button text, click them on the event thread and block
 * until the selected tab's "page" property changes. Because tabs persist between tests, most tests
 * open their own tab first.
 */
package lanteFen;

import static org.junit.Assert.*;

import java.awt.*;
import java.net.*;
import java.util.concurrent.*;
import java.util.prefs.Preferences;

import javax.swing.*;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.*;

import org.junit.*;

/** Drives lanteFen as a user does, against the homepage stand-in in stubs/. */
public class BrowserTest {
	static final String HOME = "http://www.homepage.example/browser/";
	static Process stub;
	static Browser browser;

	@BeforeClass
	public static void start() throws Exception {
		int port;
		// Binding port 0 lets the OS pick a free port; it is closed at once so the server process
		// can bind it.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/HomepageServer.java", "" + port)
				.inheritIO().start();
		// Proxy settings make every http URL, whatever its host, go to the local server.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + port);
		// Polls until a connection succeeds, meaning the server is listening.
		waitFor(() -> { try (Socket s = new Socket("localhost", port)) { return true; } catch (Exception e) { return false; } });
		// With the key gone, the first frame reads the default true and opens the first-run tab.
		Preferences.userNodeForPackage(Browser.class).remove("firstrun");
		browser = startBrowser();
	}

	@AfterClass
	public static void stop() {
		stub.destroy();
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Checks the condition every 50 ms and fails with "timed out" once 30 seconds pass without
		// it holding.
		for (long end = System.currentTimeMillis() + 30000; !condition.call(); Thread.sleep(50)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
		}
	}

	static Browser startBrowser() throws Exception {
		// Browser.main shows its frame later via invokeLater, so the test waits for a frame at
		// index before to show and takes that one.
		int before = Frame.getFrames().length;
		Browser.main(new String[0]);
		waitFor(() -> Frame.getFrames().length > before && Frame.getFrames()[before].isShowing());
		return (Browser) Frame.getFrames()[before];
	}

	static Tab selected() {
		return (Tab) browser.tabbedPane.getSelectedComponent();
	}

	/** Runs the action on the Swing thread and waits for the selected tab's "page" property. */
	static Tab load(Runnable action) throws Exception {
		CountDownLatch loaded = new CountDownLatch(1);
		SwingUtilities.invokeAndWait(() -> {
			action.run();
			// Added in the same event-thread task as the action, so an asynchronous load cannot
			// fire before the listener exists; selected() is read after the action, so New Tab's
			// fresh tab is watched.
			selected().editorPane.addPropertyChangeListener("page", e -> loaded.countDown());
		});
		assertTrue("page loaded", loaded.await(10, TimeUnit.SECONDS));
		return selected();
	}

	static <T extends Component> T find(Container in, Class<T> type, String text) {
		// A JMenu keeps its items in a popup, so getMenuComponents is searched instead; the search
		// is depth-first and returns the first match.
		for (Component c : in instanceof JMenu ? ((JMenu) in).getMenuComponents() : in.getComponents()) {
			if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) return type.cast(c);
			T inside = c instanceof Container ? find((Container) c, type, text) : null;
			if (inside != null) return inside;
		}
		return null;
	}

	static void click(Container in, String button) throws Exception {
		// invokeAndWait returns only after the click's listeners have run.
		SwingUtilities.invokeAndWait(find(in, AbstractButton.class, button)::doClick);
	}

	static Tab type(String text, String button) throws Exception {
		return load(() -> {
			// The first text field found in the tab is the address field.
			find(selected(), JTextField.class, null).setText(text);
			find(selected(), AbstractButton.class, button).doClick();
		});
	}

	static Tab newTab() throws Exception {
		return load(find(browser.getJMenuBar(), AbstractButton.class, "New Tab")::doClick);
	}

	static String page(Tab tab) {
		// Concatenation turns a null page into the string "null" rather than throwing.
		return "" + tab.editorPane.getPage();
	}

	static String text(Tab tab) throws Exception {
		return tab.editorPane.getDocument().getText(0, tab.editorPane.getDocument().getLength());
	}

	static <T extends Window> T shown(Class<T> type) {
		for (Window w : Window.getWindows()) if (type.isInstance(w) && w.isVisible()) return type.cast(w);
		return null;
	}

	@Test
	public void startsOnFirstRunPageOnlyTheFirstTime() throws Exception {
		// The label changes only when the page listener fires, hence the wait.
		waitFor(() -> "lanteFen first run".equals(browser.tabbedPane.getTitleAt(0)));
		assertEquals(HOME + "firstrun.html", page((Tab) browser.tabbedPane.getComponentAt(0)));
		// This frame reads the false written by the first one, so it opens the start page.
		Browser second = startBrowser();
		waitFor(() -> "lanteFen start page".equals(second.tabbedPane.getTitleAt(0)));
		second.dispose();
	}

	@Test
	public void loadPageTakesHttpAndWwwAndRejectsTheRest() throws Exception {
		Tab tab = newTab();
		type(HOME + "firstrun.html", "LoadPage");
		assertEquals(HOME + "firstrun.html", find(tab, JTextField.class, null).getText());
		assertFalse(tab.progressBar.isVisible());
		type("www.homepage.example/browser/index.html", "LoadPage");
		assertEquals(HOME + "index.html", page(tab));
		// No page event fires for rejected input, so the click goes through click rather than
		// load.
		find(tab, JTextField.class, null).setText("foo");
		click(tab, "LoadPage");
		// The dialog is shown inside the click's listener, so it is already visible when click
		// returns.
		ErrMsg error = shown(ErrMsg.class);
		assertEquals("The requested URL is malformed / not https!", find(error.getContentPane(), JLabel.class, null).getText());
		assertEquals(HOME + "index.html", page(tab));
		click(error.getContentPane(), "Close");
		assertFalse(error.isVisible());
	}

	@Test
	public void searchListsThePagesHoldingTheWords() throws Exception {
		newTab();
		// "page" alone is on both pages, "welcome" on the start page only.
		Tab tab = type("page welcome", "Search");
		assertTrue(text(tab).contains("lanteFen start page"));
		assertFalse(text(tab).contains("lanteFen first run"));
		// The results page has no title element, and the tab label falls back to "(no Title)".
		assertEquals("(no Title)", browser.tabbedPane.getTitleAt(browser.tabbedPane.getSelectedIndex()));
		type("zebra", "Search");
		assertTrue(text(tab).contains("Nothing was found"));
	}

	@Test
	public void followsALinkAndGoesBackAndForward() throws Exception {
		Tab tab = newTab();
		HTMLDocument doc = (HTMLDocument) tab.editorPane.getDocument();
		// Resolves the first link's href against the document base to get the URL a user click
		// would follow.
		URL target = new URL(doc.getBase(), (String) doc.getIterator(HTML.Tag.A).getAttributes().getAttribute(HTML.Attribute.HREF));
		load(() -> tab.editorPane.fireHyperlinkUpdate(new HyperlinkEvent(tab.editorPane, HyperlinkEvent.EventType.ACTIVATED, target)));
		assertEquals(HOME + "firstrun.html", page(tab));
		type("welcome", "Search");
		load(find(tab, AbstractButton.class, "<-")::doClick);
		assertEquals(HOME + "firstrun.html", page(tab));
		load(find(tab, AbstractButton.class, "->")::doClick);
		assertEquals("http://www.homepage.example/search/search.php?q=welcome", page(tab));
		assertFalse(tab.progressBar.isVisible());
	}

	@Test
	public void newTabAndCloseTab() throws Exception {
		int tabs = browser.tabbedPane.getTabCount();
		Tab tab = newTab();
		assertEquals(HOME + "index.html", page(tab));
		click(browser.getJMenuBar(), "Close Tab");
		assertEquals(tabs, browser.tabbedPane.getTabCount());
	}

	@Test
	public void resizeFillsTheTab() throws Exception {
		Tab tab = newTab();
		JScrollPane page = find(tab, JScrollPane.class, null);
		SwingUtilities.invokeAndWait(() -> browser.setSize(500, 400));
		// Expects a 71 px strip above the page and an 18 px progress bar below; a 300 px tall tab
		// gives page bounds y 71, height 211, with the scroll bar inside the page width.
		waitFor(() -> page.getBounds().equals(new Rectangle(0, 71, tab.getWidth(), tab.getHeight() - 71 - 18))
				&& tab.progressBarPane.getY() == tab.getHeight() - 18
				&& page.getVerticalScrollBar().getX() + page.getVerticalScrollBar().getWidth() <= page.getWidth());
	}

	@Test
	public void infoShowsTheSameDialogAgain() throws Exception {
		click(browser.getJMenuBar(), "Info");
		Info info = shown(Info.class);
		click(info.getContentPane(), "Close");
		assertFalse(info.isVisible());
		// Reopening shows the very dialog that was hidden, since the frame holds a single Info.
		click(browser.getJMenuBar(), "Info");
		assertTrue(info.isVisible());
	}
}

/*
 * Builds the main window, a frame whose content is a tabbed pane of Tab components, with a menu to
 * open a tab, close the selected tab or show an Info dialog. Every tab goes through addTab, which
 * selects it and updates its label from the tab's title each time its editor pane's "page"
 * property changes. The first tab's constructor flag comes from a per-user preference that is
 * cleared on first read. main creates and shows the frame on the Swing event thread.
 */
package lanteFen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class Browser extends JFrame {

	private static final long serialVersionUID = 1L;
	/**
	 * Package-private so the tests can read tab titles and the selected tab; Close Tab casts its
	 * selected component to Tab, so it must only hold Tab instances.
	 */
	JTabbedPane tabbedPane = new JTabbedPane();

	public Browser(){ // Main Frame
		super("lanteFen");
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setSize(800, 600);
		setContentPane(tabbedPane);

		// One Info per frame, so each click on the Info item shows the same dialog again.
		final Info info = new Info();
		JMenuBar menuBar = new JMenuBar();
		JMenu menu = new JMenu("lanteFen");
		menuBar.add(menu);
		setJMenuBar(menuBar);

		JMenuItem newTab = new JMenuItem("New Tab");
		newTab.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Menu-made tabs always pass false, unlike the startup tab, which passes the
				// stored preference.
				addTab(new Tab(false));
			}
		});
		menu.add(newTab);

		JMenuItem closeTab = new JMenuItem("Close Tab");
		closeTab.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				((Tab) tabbedPane.getSelectedComponent()).destroy();
			}
		});
		menu.add(closeTab);

		JMenuItem infoItem = new JMenuItem("Info");
		infoItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				info.setVisible(true);
			}
		});
		menu.add(infoItem);

		// Only the very first run for this user starts on the first-run page.
		Preferences prefs = Preferences.userNodeForPackage(Browser.class);
		// Read with a default of true and then overwritten with false, so only a frame started
		// while the key is absent gets true, even within one JVM.
		boolean firstrun = prefs.getBoolean("firstrun", true);
		prefs.putBoolean("firstrun", false);
		addTab(new Tab(firstrun));
	}

	private void addTab(final Tab tab){
		tabbedPane.addTab(tab.title, tab);
		tabbedPane.setSelectedComponent(tab);
		// Added after the tab's own listener, so the tab's title is already set.
		tab.editorPane.addPropertyChangeListener("page", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				// The index is looked up on each event because tabs can be removed; once this tab
				// has left the pane it is -1, and the guard avoids passing that to setTitleAt.
				int index = tabbedPane.indexOfComponent(tab);
				if(index >= 0){
					tabbedPane.setTitleAt(index, tab.title);
				}
			}
		});
	}

	public static void main(String[] args){
		// Swing components are built and shown on the event dispatch thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new Browser().setVisible(true);
			}
		});
	}
}

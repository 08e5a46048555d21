/*
 * Implements one browser tab: a toolbar with an address field and navigation buttons, a scrollable
 * read-only HTML pane, and a progress bar strip along the bottom. Search, LoadPage, back, forward,
 * clicked links and the start page all go through setPage, which appends to history, moves
 * historyIndex and asks the editor pane to load the URL. A listener on the pane's "page" property
 * hides the progress bar and stores the document title once a load ends. Because the panel uses a
 * null layout, a resize listener places the three areas by hand.
 */
package lanteFen;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLEditorKit;

public class Tab extends JPanel{
	private static final long serialVersionUID = 1L;
	private JTextField urlField;
	JEditorPane editorPane;
	JProgressBar progressBar;
	JPanel progressBarPane;
	
	HTMLEditorKit editorKit = new HTMLEditorKit();
	/**
	 * setPage appends every requested URL and increments historyIndex, and the back and forward
	 * buttons read entries by that index.
	 */
	ArrayList<String> history = new ArrayList<String>();
	int historyIndex = 0;
	/**
	 * Holds "Loading" while a page loads, then the document title or "(no Title)".
	 */
	String title = "Loading";
	
	public Tab(boolean firstrun){
		setBackground(Color.LIGHT_GRAY);
		setLayout(null);
		
		final JPanel panel = new JPanel();
		panel.setBounds(0, 0, 450, 71);
		add(panel);
		panel.setLayout(null);
		
		urlField = new JTextField();
		urlField.setBounds(14, 8, 278, 19);
		panel.add(urlField);
		urlField.setColumns(20);
		
		JButton btnSearch = new JButton("Search");
		btnSearch.setBounds(12, 34, 83, 25);
		panel.add(btnSearch);
		btnSearch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				// The text is URL-encoded as UTF-8 so that spaces and symbols stay within the
				// single q parameter; for example, "a b&c" becomes "a+b%26c".
				setPage("http://www.homepage.example/search/search.php?q="+URLEncoder.encode(urlField.getText(), StandardCharsets.UTF_8));
			}
		});
		
		JButton btnLoadpage = new JButton("LoadPage");
		btnLoadpage.setBounds(107, 34, 105, 25);
		panel.add(btnLoadpage);
		
		JButton btnBack = new JButton("<-");
		btnBack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println(historyIndex);
				// It subtracts 2 because setPage appends again and adds 1. For example, after A,
				// B, C the index is 3; back sets it to 1 and loads B, which leaves the history as
				// A, B, C, B with an index of 2.
				if(historyIndex > 1){
					historyIndex -= 2;
					setPage(history.get(historyIndex));

				}
			}
		});
				
		btnBack.setBounds(223, 34, 49, 25);
		panel.add(btnBack);
		
		JButton btnForward = new JButton("->");
		btnForward.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				// Continuing that trace, this loads C (the entry at index 2) and appends it, which
				// gives an index of 3 with five entries.
				if(historyIndex < history.size()){
					setPage(history.get(historyIndex));

				}

			}
		});
		btnForward.setBounds(273, 34, 49, 25);
		panel.add(btnForward);
		btnLoadpage.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				setPage(urlField.getText());
			}
		});

		final JScrollPane scrollPane = new JScrollPane();
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		// These tiny bounds apply only at start; componentResized gives the pane its real size.
		scrollPane.setBounds(0, 0, 3, 3);
		add(scrollPane);
		
		editorPane = new JEditorPane();
		editorPane.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {

				// A load is finished only when the "page" property changes; every other property
				// change is ignored.
				if ( ! event.getPropertyName().equals("page") ) return;
				progressBar.setVisible(false);

				String pageTitle = (String) editorPane.getDocument().getProperty("title");
				
				// A missing or empty title property falls back to "(no Title)".
				if(pageTitle == null || pageTitle == "" || pageTitle.isEmpty()){
					title = "(no Title)";
				}else{
					title = pageTitle;
				}
				
				System.out.print(title);
				
			}
		});
		
		// HTML without its own styling uses this component's font and foreground color.
		editorPane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, true);
		editorPane.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent e) {
				// Only clicks navigate; hover enter and exit events are ignored.
				if(e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					setPage(e.getURL().toString());
				}
			}
		});
		editorPane.setEditorKit(editorKit);
		editorPane.setContentType("text/html");
		editorPane.setEditable(false);
		editorPane.setBounds(70, 88, 106, 21);
		
		scrollPane.setViewportView(editorPane);


		progressBarPane = new JPanel();
		progressBarPane.setBorder(null);
		progressBarPane.setBounds(0, 282, 450, 18);
		add(progressBarPane);
		progressBarPane.setLayout(null);
		
		progressBar = new JProgressBar();
		progressBar.setBounds(0, 0, 450, 18);
		progressBar.setMaximum(10);
		progressBar.setIndeterminate(true);
		progressBarPane.add(progressBar);
		
		addComponentListener(new ComponentAdapter() {
			  @Override
			  public void componentResized(ComponentEvent e) {
				  // Puts the toolbar at the top and the progress strip at the bottom, and gives
				  // the scroll pane the height between them. For example, in a 600x400 tab the
				  // toolbar is 600x71, the strip sits at y 382 and is 18 high, and the scroll pane
				  // is 600x311 at y 71.
				  panel.setBounds(0, 0, getWidth(), panel.getHeight()); // Search Panel resize
				  scrollPane.setBounds(0, panel.getHeight(), getWidth(), getHeight() - panel.getHeight() - progressBarPane.getHeight()); // ScrollPane resize
				  scrollPane.validate(); // lays out viewport and scroll bars for the new size
				  urlField.setSize(panel.getWidth()-20, urlField.getHeight()); // Urlbar resize
				  progressBarPane.setBounds(0, getHeight() - progressBarPane.getHeight(), getWidth(), progressBarPane.getHeight());
				  progressBar.setBounds(0, 0, progressBarPane.getWidth(), progressBarPane.getHeight()); // Ladebalken 

				  // The editor is only grown to fill the viewport here, never shrunk.
				  if(scrollPane.getViewport().getHeight() > editorPane.getHeight()){
					  editorPane.setBounds(0, 0, editorPane.getWidth(), scrollPane.getViewport().getHeight());
				  }
				  
				  if(scrollPane.getViewport().getWidth()> editorPane.getWidth()){
					  editorPane.setBounds(0, 0, scrollPane.getViewport().getWidth(), editorPane.getHeight());
				  }
				  
				
			  }
			  
			});
		
		
		// firstrun picks which start page the new tab opens.
		if(firstrun){
			setPage("http://www.homepage.example/browser/firstrun.html");
		}else{
			setPage("http://www.homepage.example/browser/index.html");
		}	
		
	}
	
	
	private void setPage(String pageURL) {
		progressBarPane.setVisible(true);		
		history.add(pageURL);
		historyIndex++;
		System.out.println(historyIndex);
		
		if(pageURL.startsWith("http://") || pageURL.startsWith("https://")){
			try {
				URL url = new URL(pageURL);
				// The address field shows the requested URL even if the load then throws.
				urlField.setText(pageURL);
				editorPane.setPage(url);
				// The "page" listener hides the bar again once loading ends; the page already
				// shown is not loaded again and fires no "page" event.
				if(!url.equals(editorPane.getPage())){
					progressBar.setVisible(true);
					title = "Loading";
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				new ErrMsg("The requested URL is malformed / not https!");
			} catch (IOException e) {
				e.printStackTrace();
				new ErrMsg("The requested page could not be loaded!");
			}
		}else if(pageURL.startsWith("www")){
			setPage("http://"+pageURL);
		} else {
			new ErrMsg("The requested URL is malformed / not https!");
		}
		
	}
	
	/**
	 * Takes this tab out of its container and needs a parent, since getParent() returns null
	 * otherwise.
	 */
	public void destroy(){
		getParent().remove(this);
	}

}

/*
 * Builds a tabbed help navigator applet with a contents tree, an index list with a type-in box,
 * full-text search and a favorites list, all filled from XML files below the code base, and talks
 * to the hosting page only through JavaScript calls. On its first start it waits for the page's
 * browser info, then fSetup reads the options file, parses the master collection (which in turn
 * parses each book's file list and table of contents), lays out the tabs and registers listeners.
 * Index data and favorites load the first time their tab is shown, and every search runs on its
 * own SAction thread that parses each book's word file through WordHandler and lists ranked
 * results. The handlers share state through the owning applet: book positions in bookcoll.mBooks,
 * bookhandler.mCurrentBookIndex, the scope chooser with mScopeInfo, and the MediaTracker ids. A
 * polling ShowTabThread applies tab requests that fShowTab stores under the applet's monitor.
 */
package com.privabex.wwhelp4;

import com.objectspace.jgl.HashSet;
import com.objectspace.jgl.OrderedMap;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Queue;
import com.objectspace.jgl.predicates.GreaterNumber;
import com.symantec.itools.awt.GridBagConstraintsD;

import java.applet.Applet;
import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipInputStream;

import netscape.javascript.JSObject;

import org.xml.sax.AttributeList;
import org.xml.sax.InputSource;

/**
 * The applet is its own item, action and property-change listener; each callback dispatches on the
 * event source to a handler method for that component.
 */
public class WWHelp extends Applet implements ItemListener, ActionListener, PropertyChangeListener {
private final static boolean printExceptions = true;
/**
 * Pending tab request, one of the tags "contents", "index", "search" or "favorites";
 * fSetCurrentTab consumes it and sets it back to null, so null means nothing is pending.
 */
String mShowTab = null;


    TabPanel Tabs;
    TreeView Contents;
    Panel Index = new Panel();
    /**
     * Created with this applet as owner so a selection can be mirrored into iTypeInBox; the same
     * list instance is handed to the type-in box on the next line.
     */
    IItemList iItemList = new IItemList(this);
    TextField iTypeInBox = new ITypeInBox(this,iItemList);
    Button IDisplayButton = new Button();
    Panel Search = new Panel();
    Label SLabel1 = new Label();
    ComboBox SQueryCombo = new ComboBox(this);
    Label SLabel2 = new Label();
    Choice SScopeCombo = new Choice();
    /**
     * Maps a scope key to a Vector of Integers: non-negative entries are book positions in
     * bookcoll.mBooks, negative entries are the negated keys of nested scopes. MasterHandler fills
     * it while parsing and SAction.fProcessScope reads it.
     */
    Hashtable mScopeInfo = new Hashtable();
    Button SGoButton = new Button();
    /**
     * Created in fSetup rather than here, so it is null until setup has run.
     */
    SearchList SResultsMultiList;
    IndexFocusListener iFocusListener = new IndexFocusListener();
    SearchFocusListener sFocusListener = new SearchFocusListener();
    Panel Favorites = new Panel();
    Label FLabel1 = new Label();
    List FList = new List(4);
    Button FRemoveButton = new Button();
    Button FDisplayButton = new Button();
    Label FLabel2 = new Label();
    TextField FTopicEdit = new TextField();
    Button FAddButton = new Button();
    /**
     * Holds the WWHFavorite for each FList row at the same position; every add, remove and reload
     * below changes both together, so row i always describes element i.
     */
    Vector favvector = new Vector();
    /**
     * Favorite for the page last reported through updateFavorites; FAddButton appends it, and it
     * stays null until the first report.
     */
    WWHFavorite curfav;
    
    /**
     * Keeps a second search from starting: SGoButton_ActionPerformed sets it to TRUE before
     * starting SAction, and SAction.run sets it back to FALSE once the results are listed.
     */
    public Boolean bSearchInProgress = Boolean.FALSE;
    
    /**
     * Type-in box over the index list: each key release looks up the lowercased text among the
     * list's sort strings and selects the first entry that starts with it, and Enter opens the
     * selected entry through the owner.
     */
    static class ITypeInBox extends TextField implements KeyListener, FocusListener {
	private final WWHelp owner;
	IItemList indexList;
	
	/**
	 * processEvent is protected in Component; this wrapper lets other code push an event through
	 * this field's own listeners.
	 */
	public void typeInProcessEvent(AWTEvent e)
	{
	    processEvent(e);
	}

	public void focusLost(FocusEvent evt) {}

	public void keyTyped(KeyEvent evt) {}

	public void keyPressed(KeyEvent evt) {}

	/**
	 * Sort strings that begin with a space are stepped over: every probe below moves onto a nearby
	 * entry without a leading space before comparing. The search keeps inclusive bounds low and
	 * high and stops when middle reaches 0, the bounds meet, no usable entry is found, or after
	 * about 500 rounds.
	 */
	public void keyReleased(KeyEvent evt) 
	{
	    // Lowercased here and on both compared entries, so matching ignores case.
	    String typedString = getText().toLowerCase();
	    // Check if Enter was pressed	
	    if (evt.getKeyChar() == '\n') 
	    {
		// Only Enter typed into this field itself copies the selected entry's text into it and
		// opens that entry; IItemList_ActionPerformed never reads the event's id or command, it
		// only passes the event on.
		if (evt.getSource() == this) 
		{
		    // hilite the item that the enter was pressed upon		    
		    setText(indexList.getSelectedItem());	    
		    // generate IT_ENTER and pass to IItemList_ActionPerformed
		    owner.IItemList_ActionPerformed(new ActionEvent(this, 12344, "IT_ENTER"));
		}
		// Consuming Enter ends further handling of the key; the lookup below still runs, using the
		// text read before setText replaced it.
		evt.consume();
	    }

	    // Do the type-in processing: select and scroll to the typed-in
	    // string using a binary search for the element	
	    int curmax = indexList.getItemCount();
	    // An empty list has nothing to select, and getSortItem(high) below would otherwise be
	    // asked for position -1.
	    if (curmax == 0){
		return;
	    }
            // Bounds are inclusive; with 10 entries low is 0, high is 9 and the first probe is at
            // 5.
            int low = 0;    
	    int high = curmax-1;
	    int middle = curmax / 2;
	    int localmiddle;
	    String middleStr = null;
	    String aMiddleStr = null;
	    String prevMiddleStr = null;

	    int loopCheck = 0;	    
	    //skip over all the white space starting from the bottom.
	    while (indexList.getSortItem(high).charAt(0) == ' '){
		// Pulls high down past trailing entries with a leading space so the upper bound rests on a
		// top-level entry.
		high--;
	    }	
	    // Position 0 is never probed inside the loop; when middle drops to 0 the loop ends and the
	    // call after it selects entry 0.
	    while (middle != 0) {	
		boolean fMiddleFound = true;
		localmiddle = middle;
		aMiddleStr = indexList.getSortItem(localmiddle);
		
		//if we happen upon any white space, we have to look around to
		//find either the parent of the whitespace (and go 'left')
		//or the first non-white space element greater than the parent
		//(and go 'right') 
		
		while (aMiddleStr.charAt(0) == ' ') { 
		    // Walks forward from the probe to the next entry without a leading space; reaching
		    // high gives up on this direction and the backward walk below is tried instead.
		    localmiddle++; 
		    if (localmiddle >= high) {
			fMiddleFound = false;
			break;
		    }
		    else {
			aMiddleStr = indexList.getSortItem(localmiddle);
		    }
		}	    
		
		// Backward walk from the original probe; reaching low sets aMiddleStr to null, which ends
		// the lookup with no selection.
		if (fMiddleFound == false) {
		    localmiddle = middle;
		    aMiddleStr = indexList.getSortItem(localmiddle);
		    while (aMiddleStr.charAt(0) == ' ') {
			localmiddle--; 
			if (localmiddle <= low) {
			    aMiddleStr = null;
			    break;
			}
			else {
			    aMiddleStr = indexList.getSortItem(localmiddle);
			}
		    }	    
		}
		
		// check the previous item, as long as it isn't the parent of a white space
		prevMiddleStr = indexList.getSortItem(localmiddle-1);
		
		//same as above
		int prevMiddle = localmiddle-1;
		// The entry just before the candidate tells whether the candidate is the first of several
		// entries sharing the typed prefix; it too is walked back past entries with a leading
		// space.
		while (prevMiddleStr.charAt(0) == ' ') {
		    prevMiddle--; 
		    // Reaching position 0 on this walk clears aMiddleStr, so the lookup returns without
		    // selecting anything.
		    if (prevMiddle <= 0) {
			aMiddleStr = null;
			break;
		    }
		    else {
			prevMiddleStr = indexList.getSortItem(prevMiddle);
		    }
		}	    
	
		
		// No usable item found
		if (aMiddleStr == null){
		    return;
		}	
		// Casing is irrelevant
		middleStr = aMiddleStr.toLowerCase(); 
		// Both strings are compared lowercased, matching the lowercased typed text.
		prevMiddleStr = prevMiddleStr.toLowerCase();
		
		// continue from the non-blank item that was examined
		middle = localmiddle;
		
		// If we have a match between the type-in string and
		// the beginning of this index item, bail out.  We've
		// found the string
		if (((middleStr.indexOf(typedString)) == 0) && 
		    ((prevMiddleStr.indexOf(typedString)) != 0))
		{
		    // A candidate that starts with the typed text while its predecessor does not is the
		    // first match. Example with "apple", "apricot", "banana" and typed "ap": probe 1
		    // "apricot" matches but "apple" does too; "apricot" sorts after "ap", so high becomes
		    // 1 and middle 0, the loop ends and entry 0, "apple", is selected.
		    selectAndScroll(localmiddle);
		    return;
		}
		//else If the index item is greater than the type-in string,
		//recompute a new middle where the high is now the current middle
		else if (middleStr.compareTo(typedString) > 0){
		    // The candidate sorts after the typed text, so the lower part is searched with the
		    // candidate kept as inclusive upper bound; high is again moved off entries with a
		    // leading space, and high meeting middle ends the search.
		    high = localmiddle;		
		    middle = (high - low) / 2 + low;
		    
		    // Make sure that the items between are not empty
		    while (indexList.getSortItem(high).charAt(0) == ' '){
			high--;
			middle = (high - low) / 2 + low;
			if (high <= middle){
			    // Boundary conditions have been reached
			    middleStr = null;
			    break;
			}
		    }		
		}	
		//else if the index item is less than the type-in string,
		//recompute a new middle where the low is now the current middle
		else if (middleStr.compareTo(typedString) < 0) {
		    // The candidate sorts before the typed text, so it and everything below it are
		    // excluded; low is moved off entries with a leading space, and low passing high ends
		    // the search.
		    low = localmiddle + 1;
		    middle = (high - low) / 2 + low;
		    while (indexList.getSortItem(low).charAt(0) == ' '){
                        low++;
			middle = (high - low) / 2 + low;
			if (low > high){
			    // Boundary conditions have been reached
			    middleStr = null;
			    break;
			}
		    }			
		    
		}	
		
		// Check for some type of error condition where bounds have
		// shifted.	
		if ((high == low) && (middleStr != null) && indexList.getSortItem(low).toLowerCase().startsWith(typedString)){
		    // When the bounds have met on an entry that starts with the typed text, that entry is
		    // selected; the next check returns in either case.
		    selectAndScroll(low);
		}
		if ((high == low) || (middleStr == null)){
		    return;
		}		
		// guard against endless looping
		if (loopCheck > 500){
		    return;
		}		
		// Caps the loop at about 500 rounds; this local counter is separate from the static
		// WWHelp.loopCheck.
		loopCheck++;
	    }
	    // No match found; just pick the first item.
	    selectAndScroll(0);	    
	}

	/**
	 * Selecting all text on focus lets the next keystrokes replace the previous entry.
	 */
	public void focusGained(FocusEvent evt) {
	    selectAll();
	}
	
	public void selectAndScroll(int index) {
	    indexList.select(index);
	}
	
	public ITypeInBox(WWHelp in_owner,IItemList in_indexList)
	{
	    owner = in_owner;
	    indexList = in_indexList;
	}

	/**
	 * Listeners are attached once the native peer exists; removeNotify detaches the focus listener
	 * before the peer goes away.
	 */
	public synchronized void addNotify() {
	    super.addNotify();
	    addKeyListener(this);
	    addFocusListener (this);
	}

	public synchronized void removeNotify() {
	    removeFocusListener (this);
	    super.removeNotify();
	}
    }

    /**
     * Index list whose selection is copied into the type-in box; setText raises no key events, so
     * copying does not restart the type-in lookup.
     */
    static class IItemList extends XList implements ItemListener {
	private final WWHelp owner;
	public void itemStateChanged(ItemEvent evt) {
	    if (evt.getStateChange() == ItemEvent.SELECTED)
	    {
		// Initiates hiliting of current item	
		owner.iTypeInBox.setText(getSelectedItem());		
	    }
	}

	public synchronized void addNotify() {
	    super.addNotify();
	    addItemListener(this);
	}

	public synchronized void removeNotify() {
	    removeItemListener(this);
	    super.removeNotify();
	}
	IItemList(WWHelp in_owner)
	{
	    owner = in_owner;
	}
    }

    /**
     * Option flags read from options.xml by SettingsHandler; null means the option was absent.
     * fSetup turns absent tab flags into TRUE, while other checks give null a default of their
     * own, such as bShowBook null meaning book nodes are shown.
     */
    Boolean bContents;
    Boolean bIndex;
    Boolean bSearch;
    Boolean bFavorites;
    Boolean bContentsInitialized;
    Boolean bIndexInitialized;
    Boolean bSearchInitialized;
    Boolean bFavoritesInitialized;
    Boolean bShowBook;
    Boolean bUseCompressedXML;
    Boolean bExpandAllTopEntries;
    Boolean bNoHoverText;
    Boolean bSearchNoRank;
    Boolean bSearchNoBook;
    Boolean bSearchNoHilight;
    Integer tabFontSize;
    Integer panelFontSize;
    /**
     * Cached by getSecurityType after the first call.
     */
    static String securityType;    
    /**
     * Set by loadBooks when the scope chooser holds at most one entry; it hides the scope chooser
     * and, together with searchnobook, the book column of the results.
     */
    boolean bSingleBookHelp;
    boolean bNoAltFont;
    /**
     * Number of enabled tabs, counted in fSetup; it sizes the label array, and with more than one
     * tab the Index, Search and Favorites panels start hidden.
     */
    int numtabs = 0;
    /**
     * Default tree icons loaded in fSetup: closed and open book for branch nodes, page for leaves.
     */
    Image bookclosed;
    Image bookopen;
    Image page;
    /**
     * Static so SettingsHandler can override them through globalfontfamily and globalfontsize
     * before fSetup creates the applet font.
     */
    public static String fontName = "SansSerif";
    public static int fontSize = 12;
    public MasterHandler masterhandler;
    SettingsHandler settingshandler;
    BookHandler bookhandler;
    TOCHandler tochandler;
    IXHandler ixhandler;
    WordHandler wordhandler;
    WWHColl bookcoll;
    /**
     * Shared with the handlers: ids 0 to 2 hold the default images and trackerId is the next free
     * id, incremented for each custom icon so that fSetup's waitForAll also covers those.
     */
    MediaTracker tracker;
    int trackerId;
    Font appletFont;
    
    /**
     * Compared with the integers parsed from the page in fGetBrowserInfo.
     */
    public static final int Platform_Unknown = 0;
    public static final int Platform_Windows = 1;
    public static final int Platform_Macintosh = 2;

    public static final int Browser_Unknown = 0;
    public static final int Browser_Netscape4 = 1;
    public static final int Browser_IE = 2;
    public static final int Browser_iCab = 3;
    public static final int Browser_Mozilla = 4;

    Thread mShowTabThread = null;
    /**
     * Polls every 100 ms while holding the applet's monitor, so tab changes requested from
     * JavaScript run on this thread. fShowTab uses the same monitor. The loop ends when destroy
     * interrupts the thread.
     */
    public class ShowTabThread implements Runnable {
        private WWHelp mHelp;
        public ShowTabThread(WWHelp help) {
            mHelp = help;
        }

        public void run() {
            // wait(100) releases the monitor while waiting, so the synchronized fShowTab can store
            // a request between polls; fSetCurrentTab then runs with the monitor held again.
            for(;;) {
                try {
                    synchronized(mHelp) {
                        mHelp.wait(100);
                        if (mHelp.mShowTab != null) {
                            mHelp.fSetCurrentTab();
                        }
                    }
                } catch(InterruptedException e) {
                    return;
                }
            }
        }
    }

    boolean mbSetupCalled = false;
    /**
     * Cookie value reported by the page; fSetup disables favorites unless it is greater than 0.
     */
    int mCookiesEnabled = 0;
    
    int mPlatform = Platform_Unknown;
    int mBrowser = Browser_Unknown;

    /**
     * The initialized flags must be non-null before fInitializeTab or syncTOC call booleanValue on
     * them.
     */
    public void init() {

        System.out.println("OS = " + System.getProperty("os.name") + "    BB236f");	
	
	bContentsInitialized = new Boolean(false);
	bIndexInitialized = new Boolean(false);
	bSearchInitialized = new Boolean(false);
	bFavoritesInitialized = new Boolean(false);
	  
        super.init();
    }
    

    /**
     * Set to true by updateFavorites and to false when a search result opens a page.
     */
    public boolean favoritesSet = false;
    /**
     * Depth counter for IItemList_ActionPerformed following chains of index cross references;
     * calls beyond 100 return at once, and the other exits set it back to 0.
     */
    static int loopCheck = 0;

    /**
     * Setup runs only on the first start, so a restarted applet keeps its components and tab
     * thread. start does not return until the page answers the browser-info call.
     */
    public void start() {
        super.start();
        
        if (mbSetupCalled == false) {
        
	    String bInfo = null; 
	    // Wait on browser info
	    while (bInfo == null){	
		// Loop till info is filled out
		bInfo = (String)fCallJavaScript("WWHNavigationFrame_GetBrowserInfo");
		if (bInfo == null){
		     try {
			 // wait needs the applet's monitor, hence the synchronized block around it.
			 synchronized (this){ wait(20); }
		      }			 
		      catch (InterruptedException e) { /* Ignore */ }
		}	
	    }
	    
            // fSetup calls the browser-info function again inside fGetBrowserInfo, which this loop
            // has just seen answer.
            fSetup();
            fCallJavaScript("WWHNavigationFrame_AppletLoaded");
            
            // Create and start the tab thread.  This will allow the setting
            // of the current tab from JavaScript
            mShowTabThread = new Thread(new ShowTabThread(this));
            mShowTabThread.start();
            // Set last, so an exception thrown out of fSetup leaves it false and the next start
            // repeats setup.
            mbSetupCalled = true;
        }
    }
    

    public void stop() {
        super.stop();
    }

    /**
     * Interrupting ends the tab thread's wait loop before the listeners are removed.
     */
    public void destroy() {
        if (mShowTabThread != null) {
            mShowTabThread.interrupt();
        }
        fTeardown();
        super.destroy();
    }
    
    /**
     * Colors may already be set from options.xml by SettingsHandler; any still null after fSetup's
     * checks get defaults, the tab colors from the applet's own colors and the tree background
     * white.
     */
    Color bgColor;
    Color fgColor;
    Color tabFgColor1;
    Color tabBgColor1;
    Color tabFgColor2;
    Color tabBgColor2;    
    Color tabBkColor;
    Color treeBkColor;
    
    /**
     * Order matters: options first (fonts, flags), then the master collection parse, which needs
     * bookcoll, the tracker, the default images, the handlers, Contents and SScopeCombo in place;
     * loadBooks counts the scopes that parse added; browser info then gates favorites; only after
     * that are tabs laid out and listeners attached.
     */
    public void fSetup() {
    
	masterhandler = new MasterHandler(this);
	bookhandler = new BookHandler(this);
	tochandler = new TOCHandler(this);
	ixhandler = new IXHandler(this);
	wordhandler = new WordHandler(this);
	settingshandler = new SettingsHandler(this);
    	loadSettings();
	
	SResultsMultiList = new SearchList();
    
        Tabs = new TabPanel();
        Contents = new TreeView();
    
        // The font comes from getFontX only when getSecurityType returns "ms_ie"; every other type
        // uses a plain AWT Font.
        if (getSecurityType().equals("ms_ie")) {
	    appletFont = getFontX(fontName,Font.PLAIN,fontSize);
	}	    
	else {
	    appletFont = new Font(fontName,Font.PLAIN,fontSize);
	}    
	setFont(appletFont);
   
	// Hover text is passed to the tree and lists only when the option is true; otherwise they keep
	// their own setting.
	if (bNoHoverText != null){
	    if (bNoHoverText.booleanValue() == true){
		// Pass to tree and list so cell can pick it up.
		Contents.setNoHoverText(bNoHoverText.booleanValue());
		iItemList.setNoHoverText(bNoHoverText.booleanValue());
		SResultsMultiList.setNoHoverText(bNoHoverText.booleanValue());
	    }
	}    
	
	// must tell index the value
	if (bNoAltFont == true){
	    iItemList.bNoAltFont = true;
	}    
	    
	// size the number of tabs
        if (bContents != null)
        {
	    // An absent tab flag counts as enabled and is replaced by TRUE. Example: an options file
	    // that only sets hasSearch to false gives Contents, Index and Favorites, so numtabs is 3.
	    if (bContents.booleanValue() == true) numtabs++;
	}
	else { bContents = new Boolean(true); numtabs++; }
	if (bIndex != null)
	{
	    if (bIndex.booleanValue() == true) numtabs++;
	}
	else { bIndex = new Boolean(true); numtabs++; }
	if (bSearch != null)
	{
	    if (bSearch.booleanValue() == true) numtabs++;
	}
	else { bSearch = new Boolean(true); numtabs++; }
	if (bFavorites != null)
	{
	    if (bFavorites.booleanValue() == true) numtabs++;
	}
	else { bFavorites = new Boolean(true); numtabs++; }
	// Reset so that loadBooks alone decides single-book mode from the parsed scopes.
	bSingleBookHelp = false;
        try {
	    // Default icons take tracker ids 0, 1 and 2; trackerId starts at 3 for icons named in the
	    // XML files.
	    tracker = new MediaTracker(this); //need some images
	    bookclosed = getImage(getCodeBase(), "wwhelp/wwhimpl/common/images/fc.gif");
	    bookopen = getImage(getCodeBase(), "wwhelp/wwhimpl/common/images/fo.gif");
	    page = getImage(getCodeBase(), "wwhelp/wwhimpl/common/images/doc.gif");
	    tracker.addImage(bookclosed, 0);
	    tracker.addImage(bookopen, 1);
	    tracker.addImage(page, 2);
	    trackerId = 3;
	    // bookcoll must exist before parsing, because MasterHandler writes the collection name,
	    // version and book list into it.
	    bookcoll = new WWHColl();
	    bookcoll.mPath = new URL(getCodeBase(), "wwhelp/wwhimpl/java/private/books.xml");
	    try {
		// A parse failure is printed and setup continues with whatever was read.
		InputSource is = new InputSource(bookcoll.mPath.toString());
		is.setEncoding("UTF8");
                masterhandler.parse(is);
	    }
	    catch (Exception ex) {
		ex.printStackTrace();
	    }
	    try {
		// Parsed with the same MasterHandler, whose Resources and StaticString handling fills the
		// string table; if this fails, getString returns empty strings and the tabs get empty
		// labels.
		InputSource is = new InputSource(getCodeBase() + "wwhelp/wwhimpl/java/private/locale.xml");
		is.setEncoding("UTF8");
                masterhandler.parse(is);
	    }
	    catch (Exception ex) {
		ex.printStackTrace();
	    }
            // Must follow the parse, since it counts the scope entries MasterHandler added to
            // SScopeCombo.
            loadBooks(); //gather bSingleBookHelp
	    // Blocks until every image registered so far, including custom icons from the XML files,
	    // has loaded or failed.
	    tracker.waitForAll();
	}
	catch (Exception ex) {
	    ex.printStackTrace();
	}



        // Fills mCookiesEnabled, which the favorites check just below reads.
        fGetBrowserInfo();


        // Favorites need cookies: even when the options enable them, the tab is switched off
        // unless the page reported cookies as enabled.
        if (bFavorites == null) {
            bFavorites = new Boolean(true);
        } 
        if (bFavorites.booleanValue() == true) {
            if (mCookiesEnabled > 0) {
            	bFavorites = new Boolean(true);
            }
            else {
		System.out.println("Cookies not enabled.  Favorites disabled.");
            	bFavorites = new Boolean(false);
            }
        }
	    
	// Applet parameters are read only when options.xml set no backgroundColor; in that case the
	// foreground parameter is read too, with light gray and black as fallbacks.
	if (bgColor == null) {
            String bgStr = getParameter("backgroundColor");
            if (bgStr != null) {
		bgColor = normalizeColor(bgStr);
            }
            else {
		bgColor = Color.lightGray;
	    }
            String fgStr = getParameter("foregroundColor");
            if (fgStr != null) {
		fgColor = normalizeColor(fgStr);	    
            }
            else {
		fgColor = Color.black;
	    }
	}	

        // A 1 by 1 grid makes the tab panel fill the whole applet.
        setLayout(new GridLayout(1, 1, 0, 0));
	setBackground(bgColor);
	setForeground(fgColor);
        try {
	    int i = 0;
	    // Labels are filled in the fixed order Contents, Index, Search, Favorites, the same order
	    // the panels are added to Tabs below, so label i names panel i.
	    String[] labels = new String[numtabs+1];
            if (bContents.booleanValue() == true)
            {
		labels[i++] = masterhandler.getString("ContentsTabLabel");
            }
	    if (bIndex.booleanValue() == true)
            {
		labels[i++] = masterhandler.getString("IndexTabLabel");
	    }	
	    if (bSearch.booleanValue() == true)
            {
		labels[i++] = masterhandler.getString("SearchTabLabel");
	    }	
	    if (bFavorites.booleanValue() == true)
            {
		labels[i++] = masterhandler.getString("FavoritesTabLabel");
	    }	
	    Tabs.setPanelLabels(labels);
	}
        catch (PropertyVetoException ex) {
	    ex.printStackTrace();
	}    
        add(Tabs);
        if (bContents.booleanValue() == true)
        {
	    Tabs.add(Contents);
	}
        if (bIndex.booleanValue() == true) {
           Index.setLayout(new GridBagLayout());
	   Tabs.add(Index);
	   // With other tabs present the panel starts hidden; as the only tab it is shown at once.
	   if (numtabs > 1)
	   {
	       Index.setVisible(false);
           }
	   else {
	       Index.setVisible(true);
	   }	
	   iTypeInBox.setBackground(Color.white);
	   iItemList.setBackground(Color.white);
           Index.add(iTypeInBox, new GridBagConstraintsD(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(12, 12, 0, 12), 0, 0));
           Index.add(iItemList, new GridBagConstraintsD(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(12, 12, 12, 12), 128, 4280));
           IDisplayButton.setLabel(masterhandler.getString("IndexDisplayButtonLabel"));
           Index.add(IDisplayButton, new GridBagConstraintsD(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 12, 12), 0, 0));
           IDisplayButton.setBackground(Color.lightGray);
        }
        if (bSearch.booleanValue() == true)
        {
           Search.setLayout(new GridBagLayout());
	   Tabs.add(Search);
	   if (numtabs > 1)
	   {
	       Search.setVisible(false);
           }
	   else {
	       Search.setVisible(true);
	   }	
           SLabel1.setText(masterhandler.getString("SearchQueryLabel"));
           Search.add(SLabel1, new GridBagConstraintsD(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 12, 0, 0), 0, 0));
           try {
	      SQueryCombo.setEditable(true);
	   }
           catch (PropertyVetoException ex) {
	      ex.printStackTrace();
	   }    
           Search.add(SQueryCombo, new GridBagConstraintsD(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 12, 0, 12), 0, 0));
	   // The scope chooser appears only with more than one scope. Its default label is inserted at
	   // position 0, moving every parsed scope down one place so the entry at index n has key n in
	   // mScopeInfo; the first group or book parsed got key 1 and now sits at index 1.
	   if (bSingleBookHelp == false)
	   {	
               SLabel2.setText(masterhandler.getString("SearchScopeLabel"));
               Search.add(SLabel2, new GridBagConstraintsD(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 12, 0, 0), 0, 0));
               SScopeCombo.insert(masterhandler.getString("SearchScopeDefaultLabel"),0);
               Search.add(SScopeCombo, new GridBagConstraintsD(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 12, 12, 12), 0, 0));
	   }	
           SGoButton.setLabel(masterhandler.getString("SearchQueryGoButtonLabel"));
	   // The book column is hidden when the help has a single book and searchnobook is absent or
	   // true; the Go button then gets different insets.
	   if (bSingleBookHelp == true && (bSearchNoBook == null || bSearchNoBook.booleanValue() == true)) {
		   Search.add(SGoButton, new GridBagConstraintsD(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(4, 4, 4, 12), 0, 0));
	   }	
	   else {
		   Search.add(SGoButton, new GridBagConstraintsD(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 12), 0, 0));
	   }   
           SGoButton.setBackground(Color.lightGray);
            try {		
	       String[] sizes;	
	       String[] headings;	
	       // Four layouts: the title column always, a book column unless hidden as above, and a
	       // rank column of width "50" unless searchnorank is true; SAction fills cells in the
	       // same column order.
	       if (bSingleBookHelp == true && (bSearchNoBook == null || bSearchNoBook.booleanValue() == true)) {
		   // No book column
		   if (bSearchNoRank != null && bSearchNoRank.booleanValue() == true) {
			    // Results have 1 column, no ranking
			    headings = new String[1];
			    sizes = new String[1];
			    sizes[0] = null;
			    headings[0] = masterhandler.getString("SearchResultsTitleColumnLabel");
		    } else {
			    // Results have 2 columns, ranking enabled
			    headings = new String[2];
			    sizes = new String[2];
			    sizes[0] = null;
			    sizes[1] = "50";
			    headings[0] = masterhandler.getString("SearchResultsTitleColumnLabel");
   			    headings[1] = masterhandler.getString("SearchResultsRankColumnLabel");
		    }
	    }	     
	    else {
		   // Book column shown
		   if (bSearchNoRank != null && bSearchNoRank.booleanValue() == true) {
			    // Results have 2 columns, no ranking
			    headings = new String[2];
			    sizes = new String[2];
			    sizes[0] = null;
			   sizes[1] = null;
			   headings[0] = masterhandler.getString("SearchResultsTitleColumnLabel");
	   		 headings[1] = masterhandler.getString("SearchResultsBookColumnLabel");
		    }
		    else {
			    // Results have 3 columns, ranking enabled
		       sizes = new String[3];
		       headings = new String[3];
		       sizes[0] = null;
		       sizes[1] = null;
		       sizes[2] = "50";
		       headings[0] = masterhandler.getString("SearchResultsTitleColumnLabel");
 		      headings[1] = masterhandler.getString("SearchResultsBookColumnLabel");
   		     headings[2] = masterhandler.getString("SearchResultsRankColumnLabel");
		    }
	    }
	    SResultsMultiList.setHeadings(headings);
	    SResultsMultiList.setColumnSizes(sizes);
	    if (OS.isSolaris() || OS.isLinux()){
		SResultsMultiList.setHeadingBg(Color.lightGray);
	    }	
	}	
        catch (PropertyVetoException ex) {
	   ex.printStackTrace();
	}   
	Search.add (SResultsMultiList, new GridBagConstraintsD(0, 5, 1, 1, 50.0, 50.0, GridBagConstraints.SOUTH, GridBagConstraints.BOTH, new Insets(12, 12, 12, 12), 0, 0));
	SResultsMultiList.setBackground(Color.white);
	// The rank column sorter is attached only when searchnorank is explicitly false; when the
	// option is absent the rank column is shown without a sorter.
	if (bSearchNoRank != null && bSearchNoRank.booleanValue() == false) {
		if (bSingleBookHelp == true && (bSearchNoBook == null || bSearchNoBook.booleanValue() == true)) {
		    // Rank cell is the second cell in the list
	            SResultsMultiList.setColumnSorter(1,new CompareScoreCells());
	}	    
	else {
		    // Rank cell is the third cell in the list
	            SResultsMultiList.setColumnSorter(2,new CompareScoreCells());
	    }
	}
    }
    if (bFavorites.booleanValue() == true)
    {
	// The favorites panel follows the same hidden-unless-only-tab rule as the other panels.
	FList.setBackground(Color.white);
	FTopicEdit.setBackground(Color.white);
	Favorites.setLayout(new GridBagLayout());
	Tabs.add(Favorites);
   	if (numtabs > 1)
   	{
	   Favorites.setVisible(false);
	}
   	else {
	   Favorites.setVisible(true);
	}	
    	FLabel1.setText(masterhandler.getString("FavoritesListLabel"));
    	Favorites.add(FLabel1, new GridBagConstraintsD(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 12, 0, 0), 0, 0));
    	Favorites.add(FList, new GridBagConstraintsD(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 12, 0, 12), 0, 0));
    	FRemoveButton.setLabel(masterhandler.getString("FavoritesRemoveButtonLabel"));
    	Favorites.add(FRemoveButton, new GridBagConstraintsD(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(12, 0, 0, 0), 0, 0));
    	FRemoveButton.setBackground(Color.lightGray);
    	FDisplayButton.setLabel(masterhandler.getString("FavoritesDisplayButtonLabel"));
    	// Shares grid cell (0, 2) with the Remove button; the different anchors, center and east,
    	// place both on the same row.
    	Favorites.add(FDisplayButton, new GridBagConstraintsD(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(12, 0, 0, 12), 0, 0));
    	FDisplayButton.setBackground(Color.lightGray);
    	FLabel2.setText(masterhandler.getString("FavoritesCurrentPageLabel"));
    	Favorites.add(FLabel2, new GridBagConstraintsD(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 12, 0, 0), 0, 0));
    	Favorites.add(FTopicEdit, new GridBagConstraintsD(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 12, 0, 12), 0, 0));
    	FAddButton.setLabel(masterhandler.getString("FavoritesAddButtonLabel"));
    	Favorites.add(FAddButton, new GridBagConstraintsD(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(12, 0, 12, 12), 0, 0));
    	FAddButton.setBackground(Color.lightGray);
    }    
    // Every component exists at this point; fTeardown removes exactly this set of listeners.
    Contents.addItemListener(this);
    SResultsMultiList.addItemListener(this);
    iItemList.addActionListener (this);
    IDisplayButton.addActionListener (this);
    SGoButton.addActionListener (this);
    FRemoveButton.addActionListener (this);
    FAddButton.addActionListener (this);
    FList.addActionListener (this);
    FDisplayButton.addActionListener (this);
    Tabs.addPropertyChangeListener(this);
    Index.addFocusListener(iFocusListener);
    Search.addFocusListener(sFocusListener);
    
    // Colors still null after the options and parameters fall back to the applet's colors, or
    // white for the tree.
    if (tabBkColor == null) {
       tabBkColor = getBackground();
    }
    Tabs.backgroundColor = tabBkColor;
    
    if (treeBkColor == null){
       treeBkColor = Color.white;
    }    
    Contents.bkColor = treeBkColor;
    Contents.setBackground(treeBkColor);
    
    if (tabFgColor1 == null){
	tabFgColor1 = getForeground();
    }    
    Tabs.tabFgColor1 = tabFgColor1;
    
    if (tabFgColor2 == null){
	tabFgColor2 = getForeground();    
    }
    Tabs.tabFgColor2 = tabFgColor2;    
    
    if (tabBgColor1 == null){
	tabBgColor1 = getBackground();    
    }    
    Tabs.tabBgColor1 = tabBgColor1;    
    
    if (tabBgColor2 == null){
	tabBgColor2 = getBackground();    
    }    
    Tabs.tabBgColor2 = tabBgColor2;
       
    }



    /**
     * Mirrors the registrations at the end of fSetup, so it assumes fSetup has run.
     */
    public void fTeardown() {
        Contents.removeItemListener(this);
        SResultsMultiList.removeItemListener(this);
        iItemList.removeActionListener (this);
        IDisplayButton.removeActionListener (this);
        SGoButton.removeActionListener (this);
        FRemoveButton.removeActionListener (this);
        FAddButton.removeActionListener (this);
        FList.removeActionListener (this);
        FDisplayButton.removeActionListener (this);
        Tabs.removePropertyChangeListener(this);
        Index.removeFocusListener(iFocusListener);
        Search.removeFocusListener(sFocusListener);
    }
    
    /**
     * The reply holds, after its first comma, the cookies, platform and browser values, each an
     * integer followed by a comma; otherwise parsing throws.
     */
    public void fGetBrowserInfo() {
        String bInfo = (String)fCallJavaScript("WWHNavigationFrame_GetBrowserInfo");
	    
        // Each search starts at the previous value's start and finds the comma that ends that
        // value. Example: the reply "x,1,2,3," gives cookies 1 from position 2, platform 2 from
        // position 4 and browser 3 from position 6.
        int cookiesValueStartIndex = 0;
        cookiesValueStartIndex = bInfo.indexOf(",",cookiesValueStartIndex);
        cookiesValueStartIndex++;
        int cookiesLength = bInfo.indexOf(",",cookiesValueStartIndex)-cookiesValueStartIndex;
        mCookiesEnabled = Integer.parseInt(bInfo.substring(cookiesValueStartIndex,cookiesValueStartIndex+cookiesLength));

        int platformValueStartIndex = cookiesValueStartIndex;
        platformValueStartIndex = bInfo.indexOf(",",platformValueStartIndex);
        platformValueStartIndex++;
        int platformLength = bInfo.indexOf(",",platformValueStartIndex)-platformValueStartIndex;
        mPlatform = Integer.parseInt(bInfo.substring(platformValueStartIndex,platformValueStartIndex+platformLength));

        int browserValueStartIndex = platformValueStartIndex;
        browserValueStartIndex = bInfo.indexOf(",",browserValueStartIndex);
        browserValueStartIndex++;
        int browserLength = bInfo.indexOf(",",browserValueStartIndex)-browserValueStartIndex;
        mBrowser = Integer.parseInt(bInfo.substring(browserValueStartIndex,browserValueStartIndex+browserLength));
    }

    /** Call a JavaScript function. This function does not pass any parameters to the JS function.
     @param js_function_name String the JavaScript function name
     @return the result of the call, or null if the call failed
     */
    public Object fCallJavaScript(String js_function_name) {
        // Passes an empty argument array rather than null.
        return fCallJavaScript(js_function_name,new String[0]);
    }
    /** Call a JavaScript function with the given parameters.
     @param js_function_name the JavaScript function name.
     @param js_function_params the strings to pass to the JavaScript function.
     @return the result of the call, or null if the call failed
     */
    public Object fCallJavaScript(String js_function_name, String[] js_function_params) {
        Object o = null;
        try {
	    // Any exception, such as a missing page function or no script access, is printed and the
	    // call returns null; start's retry loop depends on that null.
	    JSObject sw = JSObject.getWindow(this);
            o = sw.call(js_function_name,js_function_params);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return o;
    }

    /** Asks the navigation frame to display a document.
    @param aDocument the link holding the book index, the file index and the anchor.
    */
    public void fDisplayDocument(WWHLinkBase aDocument) {
	// Book and file indexes go to the page as decimal strings, the anchor unchanged.
	String[] js_args = new String[3];
	js_args[0] = String.valueOf(aDocument.mBookIndex);
	js_args[1] = String.valueOf(aDocument.mFileIndex);
	js_args[2] = aDocument.mAnchor;

        fCallJavaScript("WWHNavigationFrame_SetDocument",js_args);
    }

	/**
	 * Translates a tag into its localized tab label, then finds the tab showing it; an unknown tag
	 * or a label on no tab gives -1, which fSetCurrentTab turns into tab 0.
	 */
	private int fGetRequestedTabIndex(String tabLabelStr) {
        int tabIndex = -1;
	    String realLabel = null;
        if (tabLabelStr.equals("contents")) {
            realLabel = masterhandler.getString("ContentsTabLabel");
        }
        else if (tabLabelStr.equals("index")) {
            realLabel = masterhandler.getString("IndexTabLabel");
        }
        else if (tabLabelStr.equals("search")) {
            realLabel = masterhandler.getString("SearchTabLabel");
        }
        else if (tabLabelStr.equals("favorites")) {
            realLabel = masterhandler.getString("FavoritesTabLabel");
        }
	    if (realLabel != null) {
            int count = Tabs.countTabs();
            for (int ii = 0;ii < count;ii++) {
                if (Tabs.getLabel(ii) == realLabel) {
                    tabIndex = ii;
                }
            }
	    }
        return tabIndex;
	}


	/**
	 * Inverse of fGetRequestedTabIndex: the tag for the label on the given tab, or null when it
	 * matches none of the four.
	 */
	private String fGetRequestedTabTag(int tabIndex) {
		String tabLabelStr = null;
		String curStr = Tabs.getLabel(tabIndex);
		if (curStr.equals(masterhandler.getString("ContentsTabLabel"))) {
			tabLabelStr = "contents";
		}
		else if (curStr.equals(masterhandler.getString("IndexTabLabel"))) {
			tabLabelStr = "index";
		}
		else if (curStr.equals(masterhandler.getString("SearchTabLabel"))) {
			tabLabelStr = "search";
		}
		else if (curStr.equals(masterhandler.getString("FavoritesTabLabel"))) {
                        tabLabelStr = "favorites";
		}
		return tabLabelStr;
	}

	/**
	 * Lazy loading: each tab's data is built the first time it becomes current, with a wait cursor
	 * while it loads.
	 */
	private void fInitializeTab(int tabIndex) {
		String tabStr = fGetRequestedTabTag(tabIndex);
		if (tabStr.equals("contents")) {
		    if (bContentsInitialized.booleanValue() == false) {
			    this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			    loadContents();
			    this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		    }
		}
		else if (tabStr.equals("index")) {
		    if (bIndexInitialized.booleanValue() == false) {
			    this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			    loadIndex();
			    this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		    }
		}
		else if (tabStr.equals("search")) {
		    if (bSearchInitialized.booleanValue() == false) {
			    this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));    
			    loadSearch();
			    this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		    }
		}
		else if (tabStr.equals("favorites")) {
		    if (bFavoritesInitialized.booleanValue() == false) {
			    this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			    loadFavorites();
			    this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		    }
		}
	}

    /**
     * Only records the request; ShowTabThread applies it within about 100 ms. Synchronized on the
     * applet, the monitor the thread holds while reading mShowTab.
     */
    public synchronized void fShowTab(String tabStr) {
       mShowTab = tabStr;
    }

    /**
     * Runs on ShowTabThread with the applet's monitor held. It switches only when the tab differs,
     * then clears the request so it is applied once.
     */
    private void fSetCurrentTab() {
        int currentTabIndex = Tabs.getCurrentTab();
        int requestedTabIndex = fGetRequestedTabIndex(mShowTab);
        if (requestedTabIndex == -1) {
            requestedTabIndex = 0;
        }
        if (requestedTabIndex != currentTabIndex) {
            Tabs.showTabPanel(requestedTabIndex);
        }
        mShowTab = null;
    }

    /**
     * Synchronized on the same monitor as fShowTab and the tab thread, so it does not interleave
     * with a tab switch in progress.
     */
    public synchronized String fGetCurrentTab() {
        return fGetRequestedTabTag(Tabs.getCurrentTab());
    }


    /**
     * Maps values 0 to 15 to lowercase hex digits; any other value gives '0'.
     */
    public static char fValueToHexDigit(char c) {
        switch(c) {
            case 0x0 : return '0';
            case 0x1 : return '1';
            case 0x2 : return '2';
            case 0x3 : return '3';
            case 0x4 : return '4';
            case 0x5 : return '5';
            case 0x6 : return '6';
            case 0x7 : return '7';
            case 0x8 : return '8';
            case 0x9 : return '9';
            case 0xa : return 'a';
            case 0xb : return 'b';
            case 0xc : return 'c';
            case 0xd : return 'd';
            case 0xe : return 'e';
            case 0xf : return 'f';
        }
        return '0';
    }

    /**
     * Percent-encodes the listed ASCII characters as "%" and two lowercase hex digits; all other
     * characters pass through unchanged. Example: "my book/" becomes "my%20book/", and '#' (0x23)
     * becomes "%23".
     */
    public static String fEscapeURL(String in_str) {
        StringBuffer sb = new StringBuffer();
        int count = in_str.length();
        char currentChar;
        for (int ii = 0;ii < count;ii++) {
            currentChar = in_str.charAt(ii);
            switch(currentChar) {
                case ' ':
                case '\"':
                case '#':
                case '&':
                case '\'':
                case '%':
                case '<':
                case '>':
                case '?':
                case '[':
                case'\\':
                case']':
                case'^':
                case'`':
                case'{':
                case'}':
                case'|':
                case'~':
                    // encode
                {
                    // High nibble first: '~' is 0x7E, giving high 7 and low e, so "%7e".
                    char high_value = (char)(currentChar & 0xF0);
                    high_value = (char)(high_value >>> 4);
                    char high_digit = Character.forDigit(high_value,16);
                    char low_value = (char)(currentChar & 0x0F);
                    char low_digit = Character.forDigit(low_value,16);
                    sb.append("%");
                    sb.append(high_digit);
                    sb.append(low_digit);
                    break;
                }
                default:
                    // don't encode
                    sb.append(currentChar);
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * Each "%" must be followed by two hex digits, which become one character; a "%" within the
     * last two positions makes charAt throw. Example: "a%20b" appends "a", then 2 shifted left 4
     * ORed with 0 gives 32, a space, then "b", so "a b".
     */
    public static String fUnescapeURL(String in_str) {
        StringBuffer sb = new StringBuffer();
        int index = 0;
        int prevIndex = 0;
        char high_char;
        char low_char;
        while ((index = in_str.indexOf("%",prevIndex)) != -1) {
            if (prevIndex < index) {
                sb.append(in_str.substring(prevIndex,index));
            }
            high_char = in_str.charAt(index + 1);
            low_char = in_str.charAt(index + 2);
            int high_value = Character.digit(high_char,16);
            high_value = high_value << 4;
            int low_value = Character.digit(low_char,16);
            int curValue = high_value | low_value;
            sb.append((char)curValue);
            prevIndex = index + 3;
        }
        if (prevIndex < in_str.length()) {
            sb.append(in_str.substring(prevIndex));
        }
        return sb.toString();
    }

    /**
     * The no-argument constructor means no file (-1) and no anchor.
     */
    public class WWHFileIndexAndAnchor {
        public int mFileIndex;
        public String mAnchor;

        public WWHFileIndexAndAnchor() {
            mFileIndex = -1;
            mAnchor = "";
        }
        public WWHFileIndexAndAnchor(int fileIndex,String anchor) {
            mFileIndex = fileIndex;
            mAnchor = anchor;
        }
    }

    /**
     * Splits "file#anchor" at the first '#': "12#sec3" gives 12 and "sec3", while "7" gives 7 and
     * "". A non-numeric file part throws NumberFormatException.
     */
    public WWHFileIndexAndAnchor fParseFileIndexAndAnchor(String in_str) {
        WWHFileIndexAndAnchor newRecord = new WWHFileIndexAndAnchor();
        int anchorIndex = in_str.indexOf("#");
        String fileIndexStr;
        String anchorStr;
        if (anchorIndex != -1) {
            // contains an anchor
            fileIndexStr = in_str.substring(0,anchorIndex);
            anchorStr = in_str.substring(anchorIndex + 1,in_str.length());
        }
        else {
            // contains no anchor
            fileIndexStr = in_str;
            anchorStr = "";
        }
        newRecord.mFileIndex = Integer.parseInt(fileIndexStr);
        newRecord.mAnchor = anchorStr;
        return newRecord;
    }

    /** Sets the size of the applet
    *  @param x Integer width of the applet
    *  @param y Integer height of the applet
    */
    public void setSize(int x,int y) {
        // Acts only when the adjusted size differs from the current one; the parent container is
        // resized before the applet, and validate then lays out the components again.
        int width = x;
        int height = y;
        // Netscape 4 gets 3 extra pixels in both width and height
        if (mBrowser == Browser_Netscape4) {
            width += 3;
            height += 3;
        }
        if ((width != getSize().width) ||
            (height != getSize().height)) {
                getParent().setSize(width,height);
                super.setSize(width,height);
                validate();
        }
    }

    /**
     * Uses its own SettingsHandler instance, not the settingshandler field. Failures are printed
     * and the flags stay null, so fSetup's defaults apply.
     */
    public void loadSettings() {
        try {
            SAXParser saxParser = new SettingsHandler(this);
	    InputSource is = new InputSource(getCodeBase() + "wwhelp/wwhimpl/java/private/options.xml");
            is.setEncoding("UTF8");
            saxParser.parse(is);
        }
        catch (Exception ex) {
	    ex.printStackTrace();
        }
    }

    /**
     * One book with no groups leaves one scope entry and gives single-book help; a group holding
     * one book gives two entries and does not.
     */
    private void loadBooks() {
        try {
	    if (SScopeCombo.getItemCount() <= 1) {
		   bSingleBookHelp = true;
	    }
	}    
        catch (Exception ex) {
	    ex.printStackTrace();
	}
    }

    /**
     * A single top-level node is removed and its children promoted when showbook is absent;
     * expandAllTopEntries then opens every top-level node. The flag is set even if folding failed,
     * so this runs at most once.
     */
    private void loadContents() {
	if (bContents.booleanValue() == true && bContentsInitialized.booleanValue() == false) {
            try {
                // Auto-folding
                TreeNode firstNode = Contents.getRootNode();
                if (firstNode != null) {
                    if (firstNode.getSibling() == null && bShowBook == null) {
                        Contents.deleteRootAndPromoteChildren();
                    }
                }
                if (bExpandAllTopEntries != null) {
                    if (bExpandAllTopEntries.booleanValue() == true) {
                        firstNode = Contents.getRootNode();
                        while (firstNode != null) {
                            firstNode.expand();
                            firstNode = firstNode.getSibling();
                        }
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
	    bContentsInitialized = new Boolean(true);
            Contents.setSelectedNode(null,false);
            Contents.triggerRedraw();
	}
    }

    //////////////////////
    // Contents Synchronization Routines
    //
    //////////////////////////////////////////////////////////////
    // The following codes depict the contents synchronization logic
    /////////////////////////////////////////////////////////////////

    public TreeNode searchTOCHierarchy(TreeNode startNode,WWHLinkTOC searchForRecord) {
        // Depth-first: each node is checked, then its children, then its following siblings, and
        // the first match wins. Book and file must agree; the anchor must also match when the
        // searched anchor is non-empty, while an empty searched anchor accepts any. Nodes without
        // data are never matched but their children are searched.
        TreeNode foundNode = null;
        TreeNode curNode = startNode;
        while (foundNode == null && curNode != null) {

            WWHLinkTOC curRecord = (WWHLinkTOC)curNode.getDataObject();
            if (curRecord != null) {
                if (curRecord.mBookIndex == searchForRecord.mBookIndex && curRecord.mFileIndex == searchForRecord.mFileIndex) {
                    if (searchForRecord.mAnchor.length() > 0) {
                        if (curRecord.mAnchor.equals(searchForRecord.mAnchor)) {
                            foundNode = curNode;
                        }
                    }
                    else {
                        foundNode = curNode;
                    }
                }
            }
            if (foundNode == null) {
                // recursively search the children
                foundNode = searchTOCHierarchy(curNode.getChild(),searchForRecord);
                if (foundNode == null) {
                    // search the siblings
                    curNode = curNode.getSibling();
                }
            }
        }

        return foundNode;
    }

    /**
     * A null anchor means there is nothing to sync; an empty anchor matches any node for the file.
     */
    public void syncTOC(int bookIndex, int docfileIndex, String anchor) {
        if (bContents != null){
	    if (bContents.booleanValue() == true){
		    if (anchor != null) {
			if (bContentsInitialized.booleanValue() == false) {
				loadContents();
			}	
			WWHLinkTOC searchForRecord = new WWHLinkTOC(bookIndex,docfileIndex,anchor);
			TreeNode firstNode = Contents.getRootNode();
			TreeNode foundNode = searchTOCHierarchy(firstNode,searchForRecord);
			// Fallback: when anchor "sec2" is not in the tree, the first node for the same book
			// and file is used, whatever its anchor.
			if (foundNode == null && anchor.length() > 0) {
				// just search for the docfile
				WWHLinkTOC newRecord = new WWHLinkTOC(bookIndex,docfileIndex,"");
				foundNode = searchTOCHierarchy(firstNode,newRecord);
			}
			if (foundNode != null) {
				// expand all the parents
				TreeNode curParent = foundNode.getParent();
				while (curParent != null) {
					curParent.expand();
					curParent = curParent.getParent();
				}
				fShowTab("contents");
				// A failing selection is retried once and a second failure propagates; redraw
				// failures are ignored.
				try {
					Contents.setSelectedNode(foundNode,false);
				}
				catch (Throwable e) {
					// retry once on failure
					Contents.setSelectedNode(foundNode,false);
				}
				try {
					Contents.triggerRedraw();
				}
				catch (Throwable e) {}
			}
			else {
				this.showStatus(masterhandler.getString("SyncTOCErrorStatus"));
			}
		    }
		}
	}
    }

    /**
     * Looks the title up in the book's mDocuments, which BookHandler fills under "book,file" keys.
     * A book position outside bookcoll.mBooks throws, is printed, and leaves curfav unchanged.
     */
    public void updateFavorites(int bookIndex,int docfileIndex) {
        try {
 	    favoritesSet = true;
	    WWHBook record = (WWHBook)bookcoll.mBooks.elementAt(bookIndex);
            if (record != null) {
                WWHLinkFavorite newRecord = new WWHLinkFavorite(bookIndex,docfileIndex);
                String title = (String)record.mDocuments.get(newRecord.mBookFileIndex);
                curfav = new WWHFavorite(title,newRecord);
		FTopicEdit.setText(title);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Called before fDisplayDocument when a search result opens, unless searchnohilight is true;
     * the raw query text is the only argument.
     */
    public void setHighlightWords(String in_str) {
        String[] args = new String[1];
        args[0] = in_str;
        fCallJavaScript("WWHSetSearchWords",args);
    }

    /**
     * Builds a FontX for the requested name, style and size; if that font cannot be typed with the
     * current keyboard language, the plain style at the same size is used instead. Any Exception
     * is printed and null returned.
     */
    public static Font getFontX(String name, int style, int size) {
	    try {
		    int keyboardType = com.ms.lang.SystemX.getKeyboardLanguage();
		    
		    com.ms.awt.FontX myFontX =  new com.ms.awt.FontX(name,style,size);
		    
		    // Is this Font the best shot for the user's keyboard?
		    // If not attempt to change it to the best shot
		    if(!myFontX.isTypeable(keyboardType)) {
			    myFontX = new com.ms.awt.FontX(name,Font.PLAIN,size);
		    }
		    
		    return myFontX;
	    }
	    catch (Exception e) {
		    e.printStackTrace();
		    return null;
	    }
	}

    /**
     * Decided once from the security manager's class name and cached in the static field: two
     * known class names give "ms_ie" and "mac", any other manager gives "ms_ns".
     */
    public static String getSecurityType() {
	// We need to find out what security type it is.
	if(securityType==null) {
	    SecurityManager sm = System.getSecurityManager();
	    System.out.println("Security manager: " + sm.getClass().getName());
		if(sm.getClass().getName().equals("com.ms.security.StandardSecurityManager")) {
		    securityType="ms_ie";
		} else if(sm.getClass().getName().equals("com.apple.mrj.JManager.JMAppletSecurityOld")) {
		    securityType="mac";
		} else {
		    securityType="ms_ns";
		}
	}
	return securityType;
    }
    
    /**
     * Strings starting with "#" go through Color.decode, so "#ff0000" gives red; an undecodable
     * value, an unknown name or any other text gives light gray. Names are matched ignoring case.
     */
    private Color normalizeColor(String colorParam) {
	Color ourColor = null;
	if (colorParam.startsWith("#")) {
		try {
			ourColor = Color.decode(colorParam);
		}
		catch (Exception e){
			e.printStackTrace();
			ourColor = Color.lightGray;
		}
	}
	else{
		if (colorParam.equalsIgnoreCase("black")) {
			ourColor = Color.black;
		}
		else if(colorParam.equalsIgnoreCase("blue")) {
			ourColor = Color.blue;
		}
		else if(colorParam.equalsIgnoreCase("cyan")) {
			ourColor = Color.cyan;
		}
		else if(colorParam.equalsIgnoreCase("darkGray")) {
			ourColor = Color.darkGray;
		}
		else if(colorParam.equalsIgnoreCase("gray")) {
			ourColor = Color.gray;
		}
		else if(colorParam.equalsIgnoreCase("green")) {
			ourColor = Color.green;
		}
		else if(colorParam.equalsIgnoreCase("lightGray")) {
			ourColor = Color.lightGray;
		}
		else if(colorParam.equalsIgnoreCase("magenta")) {
			ourColor = Color.magenta;
		}
		else if(colorParam.equalsIgnoreCase("orange")) {
			ourColor = Color.orange;
		}
		else if(colorParam.equalsIgnoreCase("pink")) {
			ourColor = Color.pink;
		}
		else if(colorParam.equalsIgnoreCase("red")) {
			ourColor = Color.red;
		}
		else if(colorParam.equalsIgnoreCase("white")) {
			ourColor = Color.white;
		}
		else if(colorParam.equalsIgnoreCase("yellow")) {
			ourColor = Color.yellow;
		}
		else {
			ourColor = Color.lightGray;
		}	
	}
	return ourColor;
    }	

    //////////////////////////////
    // Routines for events begin here.
    ///////////////////////////////

    void IDisplayButton_ActionPerformed(ActionEvent event) {
        // Same action as the list's own action event; the null event is only passed on to
        // recursive calls.
        IItemList_ActionPerformed(null);
    }
    /**
     * Runs one search on its own thread: it parses the word file of every book in the selected
     * scope through WordHandler, intersects the per-word results and fills SResultsMultiList.
     * SGoButton_ActionPerformed starts it only while bSearchInProgress is FALSE.
     */
    public static class SAction extends Thread {
	private final WWHelp owner;
        /**
         * setBookIndex comes first so every link created from this file carries this book's
         * position. With compressed XML only the first zip entry is read; any failure is printed
         * and the book skipped.
         */
        void processBook(int bCount,WWHBook bookRec) {
            try {
                String wordStr = bookRec.mPath + "wwhdata/java/" + bookRec.mSearch;
		owner.wordhandler.setBookIndex(bCount);
		InputSource is;
		if (owner.bUseCompressedXML != null){
		    if (owner.bUseCompressedXML.booleanValue() == true) {
			ZipInputStream zis = new ZipInputStream(bookRec.getSearchStream(wordStr));
			zis.getNextEntry();
			is = new InputSource(zis);
		    }
		    else{
			is = new InputSource(bookRec.getSearchStream(wordStr));
		    }
		}
		else{
		    is = new InputSource(bookRec.getSearchStream(wordStr));
		}	
		is.setEncoding(MIME2Java.convert(bookRec.mEncoding));
		owner.wordhandler.parse(is);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        /**
         * Example: a group holding two books gives key 1 with [-2, -3], key 2 with [0] and key 3
         * with [1]; selecting index 1 recurses into keys 2 and 3 and searches books 0 and 1. A key
         * without a record searches nothing.
         */
        void fProcessScope(int scopeIndex) {
	    Integer scopeKey = new Integer(scopeIndex);
            Vector scopeRecord = (Vector)owner.mScopeInfo.get(scopeKey);

            if (scopeRecord != null) {
                Enumeration elements = scopeRecord.elements();
                while (elements.hasMoreElements()) {
                    Integer scopeBookIndex = (Integer)elements.nextElement();
                    if (scopeBookIndex.intValue() >= 0) {
                        // index of the book
                        WWHBook curBookRecord = (WWHBook)owner.bookcoll.mBooks.elementAt(scopeBookIndex.intValue());
                        processBook(scopeBookIndex.intValue(),curBookRecord);
                    }
                    else {
                        // negative values refer to a sub-group scope
                        fProcessScope(-scopeBookIndex.intValue());
                    }
                }
            }
        }

        /**
         * Marks the search as running, locks the query box, shows a searching placeholder, records
         * the query, parses the word files, then ranks and lists the results and unlocks the box.
         */
        public void run() {
         synchronized (owner.bSearchInProgress) {
            owner.bSearchInProgress = Boolean.TRUE;
         }
	    owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

	    owner.SQueryCombo.editBox.setEditable(false);
	    owner.SQueryCombo.editBox.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	    // Disable button
	    owner.SQueryCombo.arrow.setEnabled(false);
	    
	    owner.SResultsMultiList.clear();
	    String searchMsg = owner.masterhandler.getString("SearchSearchingStatus");
	    LinkCell lc = new LinkCell(owner.SResultsMultiList, "     "+searchMsg,null);
	    owner.SResultsMultiList.addCell(0,0,lc);
	    owner.SResultsMultiList.triggerRedraw();
	    String qStr = owner.SQueryCombo.getText();
	    try {
		    // A query is added to the history only once; repeating it adds nothing.
		    if (owner.SQueryCombo.list.contains(qStr) == false) {
			owner.SQueryCombo.addItem(qStr);
			owner.SQueryCombo.arrow.setEnabled(false);
		    }
	    }
	    catch (Exception e){
		    e.printStackTrace();
	    }
	    // Clears the per-word results and queues the lowercased query words before any word file
	    // is parsed.
	    owner.wordhandler.setAndParseQueryString(qStr);
            
            try {
                int selectedScopeIndex = owner.SScopeCombo.getSelectedIndex();
                // Index 0 is the default label covering all books; in single-book help there is no
                // default label, and index 0 is the only book's own entry, which means the same.
                if (selectedScopeIndex == 0) {
                    // all books
                    for (int ii = 0;ii < owner.bookcoll.mBooks.size();ii++) {
                        WWHBook curRecord = (WWHBook)owner.bookcoll.mBooks.elementAt(ii);
                        String wordStr = curRecord.mPath + "wwhdata/java/" + curRecord.mSearch;
                        owner.wordhandler.setBookIndex(ii);
                        InputSource is;
		    if (owner.bUseCompressedXML != null){	
                        if (owner.bUseCompressedXML.booleanValue() == true) {
                            ZipInputStream zis = new ZipInputStream(curRecord.getSearchStream(wordStr));
                            zis.getNextEntry();
                            is = new InputSource(zis);
                        }
                        else {
                            is = new InputSource(curRecord.getSearchStream(wordStr));
                        }
		    }	
		    else{
                            is = new InputSource(curRecord.getSearchStream(wordStr));
		    }	    
                        // A parse failure skips only that book; a failure while opening the stream
                        // above reaches the outer handler and ends the loop over books.
                        try {
			    is.setEncoding(MIME2Java.convert(curRecord.mEncoding));
			    owner.wordhandler.parse(is);
			}	

			catch (Exception ex) {
			    System.out.println("exception in search parse");  
			    ex.printStackTrace();
                        }
                    }
                }
                else {
                    fProcessScope(owner.SScopeCombo.getSelectedIndex());
                }	
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

            // Leaves in mAndedSet only the links found for every query word, with their summed
            // scores.
            owner.wordhandler.minimizeQueryAndCalculateScores();
            int rowCount = 0;

	    // iterate on result hash and add to the list
	    // Sorted by score, highest first. Duplicate keys are allowed so results with equal scores
	    // are all kept.
	    OrderedMap orderedset = new OrderedMap(new GreaterNumber(),true);
	    // mAndedSet stays null when every query word was a skip word; no rows are listed and the
	    // no-results message below is shown.
	    if (owner.wordhandler.mAndedSet != null) {
		    Enumeration anded_enum = owner.wordhandler.mAndedSet.start();
	    while (anded_enum.hasMoreElements()) {
		    WWHLinkSearch curRecord = (WWHLinkSearch)anded_enum.nextElement();
		    Integer value = new Integer(curRecord.mScore);
		    orderedset.add(value,curRecord);
	    }

	    Enumeration ordered_enum = orderedset.start();
	    double topRank = 0.0;
	    if (ordered_enum.hasMoreElements() == false) {
		    String searchNoResults = owner.masterhandler.getString("SearchNoResultsStatus");
		    LinkCell lc2 = new LinkCell(owner.SResultsMultiList, "    "+searchNoResults,null);
		    owner.SResultsMultiList.addCell(0,0,lc2);
		}
		while (ordered_enum.hasMoreElements()) {
        	Pair curPair = (Pair)ordered_enum.nextElement();
	        Integer curI = (Integer)curPair.first;
	        // The first pair carries the highest score, which becomes 100 percent.
	        if (topRank == 0.0) {
	    	    topRank = curI.intValue();
	        }
                // Example: scores 40, 30 and 10 give 100, 75 and 25; intValue truncates, so 1 of 3
                // gives 33.
                Double curValue = new Double(curI.floatValue() / topRank * 100.0);
                Integer scoreValue = new Integer(curValue.intValue());
                WWHLinkSearch record = (WWHLinkSearch)curPair.second;
                WWHBook bookRecord = (WWHBook)owner.bookcoll.mBooks.elementAt(record.mBookIndex);
                // Records with file index -1 are not listed, and rowCount counts only listed rows.
                if (record.mFileIndex != -1) {
                String cellLabel = (String)bookRecord.mDocuments.get(record.mBookFileIndex);
                LinkCell titleCell = new LinkCell(owner.SResultsMultiList,cellLabel,record);
		LinkCell bookCell = new LinkCell(owner.SResultsMultiList, bookRecord.mName, null);	
                ScoreCell scoreCell = new ScoreCell(owner.SResultsMultiList,scoreValue);
		owner.SResultsMultiList.addCellNoUpdate(rowCount,0,titleCell);
		// Cells go into the columns whose headings fSetup built: title in 0, then book, then rank,
		// each only when its column exists.
		if (owner.bSearchNoRank != null && owner.bSearchNoRank.booleanValue() == true) {
			// No Ranking
			if (owner.bSingleBookHelp != true || (owner.bSearchNoBook != null && owner.bSearchNoBook.booleanValue() == false)) {
			    owner.SResultsMultiList.addCellNoUpdate(rowCount,1,bookCell);
			}    
                }
		else {
                        if (owner.bSingleBookHelp == true && (owner.bSearchNoBook == null || owner.bSearchNoBook.booleanValue() == true)) {
			    // Results have 2 columns
			    owner.SResultsMultiList.addCellNoUpdate(rowCount,1,scoreCell);
			} else {
			    // Results have 3 columns
			    owner.SResultsMultiList.addCellNoUpdate(rowCount,1,bookCell);
			    owner.SResultsMultiList.addCellNoUpdate(rowCount,2,scoreCell);
			}    
		}

                rowCount++;
                }
            }
	   }	
			
	owner.SResultsMultiList.triggerRedraw();
	// Also covers results whose records all had file index -1, which list no rows.
	if (rowCount == 0) {
	    String searchNoResults = owner.masterhandler.getString("SearchNoResultsStatus");
	    LinkCell lc2 = new LinkCell(owner.SResultsMultiList, "    "+searchNoResults,null);
	    owner.SResultsMultiList.addCell(0,0,lc2);
	}	
		
	// Restores the query box and cursors before clearing the in-progress flag, so the next search
	// starts from an unlocked box.
	owner.SQueryCombo.editBox.setEditable(true);
	owner.SQueryCombo.editBox.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));    
	owner.SQueryCombo.arrow.setEnabled(true);
	owner.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	
        synchronized (owner.bSearchInProgress) {
           owner.bSearchInProgress = Boolean.FALSE;
        }
	    
        }
	public SAction(WWHelp in_owner)
	{
		owner = in_owner;

	}	
    }		
    /**
     * Moves focus from the Index panel onto its list so keyboard input reaches the list.
     */
    class IndexFocusListener implements FocusListener {
        public void focusGained(FocusEvent evt) {
            iItemList.requestFocus();
        }
        public void focusLost (FocusEvent evt) {
        }
    }
    /**
     * Moves focus from the Search panel onto the results list.
     */
    class SearchFocusListener implements FocusListener {
        public void focusGained(FocusEvent evt) {
            SResultsMultiList.requestFocus();
        }
        public void focusLost (FocusEvent evt) {
        }
    }
    /**
     * The link is taken from column 0, the title cell; placeholder and message cells are built
     * with a null link and are ignored. Highlight words go to the page before the document is
     * requested, unless searchnohilight is true.
     */
    void SResultsMultiList_itemStateChanged(ItemEvent event) {
        int curIndex = SResultsMultiList.getSelectedRow();
        if (curIndex >= 0) {
		    WWHLinkSearch aLink = SResultsMultiList.getCell(curIndex, 0).getLink();
	    
		    if (aLink != null)
		    {
			favoritesSet = false;

			// Highlite search query in target doc
			if (bSearchNoHilight == null || (bSearchNoHilight != null && bSearchNoHilight.booleanValue() == false)) {
		    	setHighlightWords(SQueryCombo.getText());
			}	
			fDisplayDocument(aLink);
		    }
	}
    }
    /**
     * The flag is set here, before the thread starts, so a second click arriving before run begins
     * is ignored; a blank or all-space query starts nothing.
     */
    void SGoButton_ActionPerformed(ActionEvent event) {
         synchronized (bSearchInProgress) {
              if (bSearchInProgress == Boolean.FALSE) {
		  // Search query needs to be > 0 in length	      
		  if (SQueryCombo.getText().trim().length() > 0) {
		      bSearchInProgress = Boolean.TRUE;
		      new SAction(this).start();
		  }	
	      }	
         }
    }
    /**
     * Duplicates are allowed; the whole list is written back to the page at once.
     */
    void FAddButton_ActionPerformed(ActionEvent event) {
        if (curfav != null) {
            favvector.addElement(curfav);
            FList.add(curfav.mTitle);
	    saveFavorites();
        }
    }
    /**
     * The bounds check also covers the null event from the Display button, when nothing is
     * selected.
     */
    void FList_ActionPerformed(ActionEvent event) {
        int curIndex = FList.getSelectedIndex();
        if (curIndex >= 0 && curIndex < favvector.size()) {
            WWHFavorite curRecord = (WWHFavorite)favvector.elementAt(curIndex);
            fDisplayDocument(curRecord.mLink);
	}
    }
    void FDisplayButton_ActionPerformed(ActionEvent event) {
        FList_ActionPerformed(null);
    }
    /**
     * After removal the same position is selected, which is the next entry, or the previous one
     * when the last entry was removed: removing index 2 of 3 selects index 1.
     */
    void FRemoveButton_ActionPerformed(ActionEvent event) {
	if (FList.getItemCount() > 0)
	{    
		int curIndex = FList.getSelectedIndex();
		if (curIndex != -1) {
		   favvector.removeElementAt(curIndex);
	           FList.remove(curIndex);
		   if (curIndex < FList.getItemCount())
		   {
		      FList.select(curIndex);
		   }
		   else if(curIndex > 0){
		      FList.select(curIndex-1);	      
		   }      
		    saveFavorites();
		}
	}
    }
    /**
     * Maps each book's context string to its current position; when two books share a context the
     * later one wins.
     */
    void fRecordBookContexts(Hashtable bookContexts) {
        Enumeration elements = bookcoll.mBooks.elements();
        int curIndex = 0;
        // step through list of books first and record all of the contexts
        // while recording them in a hashtable of context strings to the
        // book index
        while (elements.hasMoreElements()) {
            Integer curBookIndex = new Integer(curIndex);
            WWHBook curBookRecord = (WWHBook)elements.nextElement();
            bookContexts.put(curBookRecord.mContext,curBookIndex);
            curIndex++;
        }
    }
    /**
     * Maps each comma-separated context to its position: "a,b" gives a to 0 and b to 1, and an
     * empty string gives "" to 0.
     */
    void fParseBookContents(String bookContentsStr,Hashtable bookContexts) {
        int curIndex = 0;
        int curStartIndex = 0;
        int nextCommaIndex = 0;
        while (nextCommaIndex != -1) {
            Integer curBookIndex = new Integer(curIndex);
            // scan through the array of bookcontents looking for an equal
            // value
            nextCommaIndex = bookContentsStr.indexOf(",",curStartIndex);
            String curStr;
            if (nextCommaIndex != -1) {
                // get substring until next comma
                curStr = bookContentsStr.substring(curStartIndex,nextCommaIndex);
            }
            else {
                // get substring
                curStr = bookContentsStr.substring(curStartIndex);
            }
            bookContexts.put(curStr,curBookIndex);
            curStartIndex = nextCommaIndex + 1;
            curIndex++;
        }
    }
    /**
     * The stored string is one line of book contexts, in book order at save time, then a newline
     * and comma-separated "book:file" records whose book number is a position in that line.
     * Contexts are matched to the current books, so favorites survive a change of book order, and
     * records for books no longer present are dropped. Without a newline nothing is loaded; the
     * flag is set either way.
     */
    void loadFavorites() {
	if (bFavorites.booleanValue() == true && bFavoritesInitialized.booleanValue() == false) {
            String favStr = (String)fCallJavaScript("WWHNavigationFrame_GetFavorites");
            if (favStr != null) {
                if (favStr.length() != 0) {
                    int newlineIndex = favStr.indexOf("\n");
                    if (newlineIndex != -1) {
                        Hashtable bookIndexHash = new Hashtable();
                        Hashtable bookMapHash = new Hashtable();
                        String curBooksStr = favStr.substring(0,newlineIndex);
                        String curFavStr = favStr.substring(newlineIndex + 1);
                        // scan through all of the book contexts and record a hashtable of context string to book index
                        fRecordBookContexts(bookIndexHash);
                        // match up the contexts
                        int curPos = 0;
                        int nextCommaIndex = 0;
                        int curIndex = 0;
                        // Example: stored "ctxA,ctxB\n1:4" with current books ordered ctxB, ctxA
                        // maps stored position 1 (ctxB) to real position 0, giving a favorite for
                        // book 0, file 4.
                        while (curPos < curBooksStr.length()) {
                            nextCommaIndex = curBooksStr.indexOf(",",curPos);
                            if (nextCommaIndex == -1) {
                                nextCommaIndex = curBooksStr.length();
                            }
                            String curContext = curBooksStr.substring(curPos,nextCommaIndex);
                            Integer favBookIndex = new Integer(curIndex);
                            if (bookIndexHash.containsKey(curContext) != false) {
                                Integer realBookIndex = (Integer)bookIndexHash.get(curContext);
                                bookMapHash.put(favBookIndex,realBookIndex);
                            }
                            curPos = nextCommaIndex + 1;
                            nextCommaIndex = curBooksStr.indexOf(",",curPos);
                            curIndex++;
                        }
                        // we've now mapped the book contexts that still
                        // exist to their current location
                        // start parsing the favorites records
                        curPos = 0;
                        nextCommaIndex = 0;
                        // The lists are cleared only once the stored data has a book line, so a
                        // missing or malformed string leaves them as they were.
                        favvector.removeAllElements();
                        FList.removeAll();
                        while (curPos < curFavStr.length()) {
                            nextCommaIndex = curFavStr.indexOf(",",curPos);
                            if (nextCommaIndex == -1) {
                                nextCommaIndex = curFavStr.length();
                            }
                            String curRecordStr = curFavStr.substring(curPos,nextCommaIndex);
                            int firstColonIndex = curRecordStr.indexOf(":");
                            if (firstColonIndex != -1) {
                                String bookIndexStr = curRecordStr.substring(0,firstColonIndex);
                                String fileIndexStr = curRecordStr.substring(firstColonIndex + 1);
                                // we can now get to its correct real book
                                // index
                                int curFavBookIndex = Integer.parseInt(bookIndexStr);
                                int fileIndex = Integer.parseInt(fileIndexStr);
                                Integer favBookKey = new Integer(curFavBookIndex);
                                if (bookMapHash.containsKey(favBookKey) == true) {
                                    int realBookIndex = ((Integer)bookMapHash.get(favBookKey)).intValue();
                                    WWHBook curBookRecord = (WWHBook)bookcoll.mBooks.elementAt(realBookIndex);
                                    WWHLinkFavorite newRecord = new WWHLinkFavorite(realBookIndex,fileIndex);
                                    String title = (String)curBookRecord.mDocuments.get(newRecord.mBookFileIndex);
                                    WWHFavorite nFRecord = new WWHFavorite(title,newRecord);
                                    favvector.addElement(nFRecord);
                                    FList.add(title);
                                }
                                else {
                                    // doesn't exist so forget it
                                }
                            }
                            curPos = nextCommaIndex + 1;
                        }
		    }
		}
	    }
	    bFavoritesInitialized = new Boolean(true);
	}
    }
    /**
     * Writes the format loadFavorites reads, rebuilt from scratch: all current book contexts in
     * order, a newline, then "book:file" for each favorite. Example: two books with favorites in
     * book 0 file 3 and book 1 file 7 give "ctxA,ctxB\n0:3,1:7".
     */
    void saveFavorites() {
        StringBuffer sb = new StringBuffer();
        // reconstruct the cookie from scratch
        // first construct all of the book contexts
        Enumeration elements = bookcoll.mBooks.elements();
        boolean firstTime = true;
        while (elements.hasMoreElements()) {
            WWHBook curBookRecord = (WWHBook)elements.nextElement();
            if (firstTime == true) {
                firstTime = false;
            }
            else {
                sb.append(",");
            }
            sb.append(curBookRecord.mContext);
        }
        // now add the newline
        sb.append("\n");
        // now construct all of the favorites records
        firstTime = true;
        elements = favvector.elements();
        while (elements.hasMoreElements()) {
            WWHFavorite curFavRecord = (WWHFavorite)elements.nextElement();
            if (firstTime == true) {
                firstTime = false;
            }
            else {
                sb.append(",");
            }
            sb.append(curFavRecord.mLink.mBookIndex + ":" + curFavRecord.mLink.mFileIndex);
        }
        String cookieStr = sb.toString();
        // put the cookie up to the browser
        String[] js_args = new String[1];
        js_args[0] = cookieStr;
        fCallJavaScript("WWHNavigationFrame_SetFavorites",js_args);
    }
    /**
     * Each book's index file is parsed after bookhandler.setBook, because IXHandler tags its links
     * with bookhandler.mCurrentBookIndex. Keys are then appended to mIndexVector and to iItemList
     * in the same order, so list position i and vector element i describe one entry;
     * IItemList_ActionPerformed relies on that.
     */
    void loadIndex() {
	if (bIndex.booleanValue() == true && bIndexInitialized.booleanValue() == false) {
            try {
                Enumeration elements = bookcoll.mBooks.elements();
                int curIndex = 0;
                while (elements.hasMoreElements()) {
                    WWHBook curBookRecord = (WWHBook)elements.nextElement();
                    bookhandler.setBook(curIndex);
                    String uString = curBookRecord.mPath + "wwhdata/java/" + curBookRecord.mIX;
                    InputSource is;
		    if (bUseCompressedXML != null && bUseCompressedXML.booleanValue() == true) {
			URL url = new URL(uString);
			ZipInputStream zis = new ZipInputStream(url.openStream());
			zis.getNextEntry();
			is = new InputSource(zis);
		    }
		    else {
			is = new InputSource(uString);
		    }
		    is.setEncoding(MIME2Java.convert(curBookRecord.mEncoding));
                    ixhandler.parse(is);
                    curIndex++;
                }
                // fill the index list, indenting sub-entries by two spaces per level
                Enumeration keys = ixhandler.mIndexMap.keys();
                while (keys.hasMoreElements()) {
                    String curKey = keys.nextElement().toString();
                    String curLabel = curKey;
                    ixhandler.mIndexVector.addElement(curLabel);
                    // A key holds its ancestors' keys separated by newlines; the label shown is
                    // the text after the last one, indented two spaces for every newline. Example:
                    // "Printing\nColor" shows "  Color"; a third-level key
                    // "Printing\nPrinting\nColor\nDuplex" has three newlines and shows six spaces
                    // before "Duplex".
                    int lastBreakIndex = curLabel.lastIndexOf("\n");
                    String indent = "";
                    if (lastBreakIndex != -1) {
                        int breakIndex = curLabel.indexOf("\n");
                        while (breakIndex != -1) {
                            indent = indent + "  ";
                            breakIndex = curLabel.indexOf("\n",breakIndex + 1);
                        }
                        curLabel = curLabel.substring(lastBreakIndex + 1);
                    }
                    Vector keyRecords = (Vector)ixhandler.mIndexMap.get(curKey);
                    if (keyRecords != null && keyRecords.size() != 0) {
                        WWHLinkIndex firstRecord = (WWHLinkIndex)keyRecords.elementAt(0);
                        // Cross references, and sort-key entries whose first record has book -1,
                        // show that record's mAnchor; cross references are added with the extra
                        // argument 2 and entries without any records with 1.
                        if (firstRecord.mCrossRef != null) {
                            iItemList.add(curKey,indent + firstRecord.mAnchor,2);
                        }
                        else if (firstRecord.mBookIndex == -1) {
                            iItemList.add(curKey,indent + firstRecord.mAnchor);
                        }
                        else {
                            iItemList.add(curKey,indent + curLabel);
                        }
                    }
                    else {
                        iItemList.add(curKey,indent + curLabel,1);
                    }
                }
                // Set only after every book parsed; an exception leaves it false, so the next
                // switch to the tab tries again.
                bIndexInitialized = new Boolean(true);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
	}
    }
    /**
     * Search has nothing to preload; word files are parsed per query by SAction.
     */
    void loadSearch() {
	if (bSearch.booleanValue() == true && bSearchInitialized.booleanValue() == false) {
	    bSearchInitialized = new Boolean(true);
	}
    }
    public void itemStateChanged(ItemEvent event) {
        Object object = event.getSource();
        if (object == Contents) {
            Contents_itemStateChanged(event);
        }
        else if (object == SResultsMultiList) {
            SResultsMultiList_itemStateChanged(event);
        }
    }
    /**
     * A node without a link, such as a group, opens its first child's link; only one level down is
     * tried.
     */
    void Contents_itemStateChanged(ItemEvent event) {
        if (event.getStateChange() != ItemEvent.DESELECTED) {
            TreeNode curNode = Contents.getSelectedNode();
            if (curNode != null) {
                WWHLinkTOC curRecord = (WWHLinkTOC)curNode.getDataObject();
                if (curRecord == null && curNode.getChild() != null) {
                    // no link on this node, use the first child's
                    curRecord = (WWHLinkTOC)curNode.getChild().getDataObject();
                }
                if (curRecord != null) {
                    fDisplayDocument(curRecord);
                }
            }
        }
    }
    /**
     * Resolves the selected index entry to one link. A cross reference selects its target entry
     * and recurses. Otherwise records with book -1 are placeholders: one record opens unless it is
     * a placeholder; two records open the real one, or let the user choose when both are real;
     * more than two always open the chooser dialog.
     */
    void IItemList_ActionPerformed(ActionEvent event) {
        // limit cross reference recursion
        loopCheck++;
        if (loopCheck > 100) {
            return;
        }
        int curIndex = iItemList.getSelectedIndex();
        if (curIndex == -1) {
            loopCheck = 0;
            return;
        }
        // Works because loadIndex keeps mIndexVector in list order.
        String curKey = (String)ixhandler.mIndexVector.elementAt(curIndex);
        Vector keyRecords = (Vector)ixhandler.mIndexMap.get(curKey);
        if (keyRecords != null && keyRecords.size() != 0) {
            WWHLinkIndex firstRecord = (WWHLinkIndex)keyRecords.elementAt(0);
            if (firstRecord.mCrossRef != null) {
                // follow the cross reference
                iItemList.select(firstRecord.mCrossRef);
                // Recursion follows only when an entry is selected afterwards; the loopCheck cap
                // stops cycles of cross references.
                if (iItemList.getSelectedIndex() != -1) {
                    IItemList_ActionPerformed(event);
                }
            }
            else {
                WWHLinkBase aLink;
                if (keyRecords.size() == 1) {
                    aLink = (WWHLinkIndex)keyRecords.elementAt(0);
                    if (aLink.mBookIndex == -1) {
                        aLink = null;
                    }
                }
                else if (keyRecords.size() == 2) {
                    if (((WWHLinkIndex)keyRecords.elementAt(0)).mBookIndex == -1) {
                        aLink = (WWHLinkIndex)keyRecords.elementAt(1);
                        if (aLink.mBookIndex == -1) {
                            aLink = null;
                        }
                    }
                    else if (((WWHLinkIndex)keyRecords.elementAt(1)).mBookIndex != -1) {
                        // let the user pick the link
                        Component parent = getParent();
                        // Climbs the container chain to the enclosing Frame, which owns the
                        // chooser dialog.
                        while (!(parent instanceof Frame)) {
                            parent = parent.getParent();
                        }
                        IndexJumpDialog dialog = new IndexJumpDialog((Frame)parent,masterhandler,bookcoll,keyRecords,bSingleBookHelp,bSearchNoBook);
                        if (dialog.completed()) {
                            aLink = dialog.getSelectedLink();
                        }
                        else {
                            aLink = null;
                        }
                    }
                    else {
                        aLink = (WWHLinkIndex)keyRecords.elementAt(0);
                        if (aLink.mBookIndex == -1) {
                            aLink = null;
                        }
                    }
                }
                else if (keyRecords.size() > 1) {
                    // let the user pick the link
                    Component parent = getParent();
                    while (!(parent instanceof Frame)) {
                        parent = parent.getParent();
                    }
                    IndexJumpDialog dialog = new IndexJumpDialog((Frame)parent,masterhandler,bookcoll,keyRecords,bSingleBookHelp,bSearchNoBook);
                    if (dialog.completed()) {
                        aLink = dialog.getSelectedLink();
                    }
                    else {
                        aLink = null;
                    }
                }
                else {
                    loopCheck = 0;
                    return;
                }
                if (aLink != null) {
                    fDisplayDocument(aLink);
                }
            }
            loopCheck = 0;
            return;
        }
        loopCheck = 0;
    }
    /**
     * Any property change from the tab panel loads the current tab's data if needed and tells the
     * page the tab changed.
     */
    void Tabs_propertyChange(PropertyChangeEvent event) {
        fInitializeTab(Tabs.getCurrentTab());
        fCallJavaScript("WWHNavigationFrame_TabChanged");
    }
    public void propertyChange(PropertyChangeEvent event) {
        if (event.getSource() == Tabs) {
            Tabs_propertyChange(event);
        }
    }
    public void actionPerformed(ActionEvent event) {
        Object object = event.getSource();
        if (object == iItemList) {
            IItemList_ActionPerformed(event);
        }
        else if (object == IDisplayButton) {
            IDisplayButton_ActionPerformed(event);
        }
        else if (object == SGoButton) {
            SGoButton_ActionPerformed(event);
        }
        else if (object == FRemoveButton) {
            FRemoveButton_ActionPerformed(event);
        }
        else if (object == FAddButton) {
            FAddButton_ActionPerformed(event);
        }
        else if (object == FList) {
            FList_ActionPerformed(event);
        }
        else if (object == FDisplayButton) {
            FDisplayButton_ActionPerformed(event);
        }
    }
    /**
     * Parses books.xml and locale.xml: the collection name and version, nested groups and book
     * references that build the contents tree, the scope chooser and mScopeInfo, and the localized
     * strings. Each book reference also triggers parsing of that book's file list and table of
     * contents.
     */
    public static class MasterHandler extends SAXParser {
	private final WWHelp owner;
        /**
         * groupstack holds the tree node of each open group, scopestack that group's scope Vector.
         */
        private Stack groupstack;
        private Stack scopestack;
	private String mLastLocale;
	private Hashtable mLastProperties;
	/**
	 * Maps a locale name to its Hashtable of key to string.
	 */
	private Hashtable mResources;

        /**
         * Position of the next book; it rises with each book reference, in step with
         * bookcoll.mBooks, so it equals the new book's position.
         */
        private int mCurrentIndex;
        public MasterHandler(WWHelp in_owner) {
	    super(32*1024,32*1024);
	    owner = in_owner;
            groupstack = new Stack();
            scopestack = new Stack();
	    mResources = new Hashtable();
            mCurrentIndex = 0;
        }

	/**
	 * Looks up language_COUNTRY, then the language alone, then "default", and returns "" when none
	 * has the key. Example: in locale fr_CA the tables "fr_CA", "fr" and "default" are tried in
	 * that order.
	 */
	public String getString(String key) {
	    // Fully qualified (language_COUNTRY)
    	    Locale loc = Locale.getDefault();
	    String lang1 = loc.getLanguage() + "_" + loc.getCountry();
	    // Primary language (2 char ISO)
	    String lang2 = loc.getLanguage();
	    Hashtable rBundle = null;
	    if (mResources.containsKey(lang1)){
	        rBundle = (Hashtable) mResources.get(lang1);
		if (rBundle.containsKey(key)){
		    return((String) rBundle.get(key));
		}
	    }
	    if (mResources.containsKey(lang2)){
	        rBundle = (Hashtable) mResources.get(lang2);
		if (rBundle.containsKey(key)){
		    return((String) rBundle.get(key));
		}
	    }
	    // hope for Default
	    if (mResources.containsKey("default")){
	        rBundle = (Hashtable) mResources.get("default");
		if (rBundle.containsKey(key)){
		    return((String) rBundle.get(key));
		}
	    }
	    return("");

	}

        public void endElement(String tag) {
            if (tag.equals("PrivaBexHelpGroup")) {
                if (groupstack.isEmpty() == false) {
                    groupstack.pop();
                    scopestack.pop();
                }
            }
	    // The string table is stored under its locale when the Resources element closes.
	    if (tag.equals("Resources")) {
		mResources.put(mLastLocale, mLastProperties);
	    }
        }
        public void startElement(String tag, AttributeList attr) {
	    if(tag.equals("Resources")) {
		mLastLocale = attr.getValue("locale");
		mLastProperties = new Hashtable();
	    }
	    else if (tag.equals("StaticString")) {
		// StaticString entries go into the table opened by the enclosing Resources element.
		String key = attr.getValue("key");
		String value = attr.getValue("value");
		mLastProperties.put(key, value);
	    }
            else if (tag.equals("PrivaBexHelpMasterCollection")) {
		owner.bookcoll.mName = attr.getValue("name");
        owner.bookcoll.mVersion = attr.getValue("version");
            }
            else if (tag.equals("PrivaBexHelpGroup")) {
                String curName = attr.getValue("name");
                String expandedIcon = attr.getValue("expandedicon");
                String collapsedIcon = attr.getValue("collapsedicon");
                TreeNode parentNode = null;
                Vector vector = null;
                if (groupstack.isEmpty() == false) {
                    parentNode = (TreeNode)groupstack.peek();
                    vector = (Vector)scopestack.peek();
                }

		    // The prefix shows nesting in the scope chooser: no open group gives "", one gives "-
		    // ", two "--- ", three "----- ".
		    String depthPrefix = "";
		    int k = groupstack.size();
		    if (k != 0)
		    { 
			for (int i = 1;i < k;i++)
			    {
			        depthPrefix = depthPrefix + "--";
			    }
			depthPrefix = depthPrefix + "- ";
		    }	
                String combotext = depthPrefix + curName;
                owner.SScopeCombo.add(combotext);
                // The key is the item count after adding, which equals this entry's index once
                // fSetup inserts the default label at position 0.
                Integer itemIndex = new Integer(owner.SScopeCombo.getItemCount());
                Vector scopeRecord = new Vector();
                owner.mScopeInfo.put(itemIndex,scopeRecord);
                if (vector != null) {
                    // Registers this group as a nested scope of the enclosing group under its
                    // negated key, which fProcessScope follows.
                    Integer scopeKey = new Integer(-owner.SScopeCombo.getItemCount());
                    vector.addElement(scopeKey);
                }
                TreeNode newNode = new TreeNode(curName);
                if (collapsedIcon != null) {
                    // Custom icons are loaded from wwhelp/images/ and tracked under the next id;
                    // without one the default book images are used.
                    Image collapsedImage = owner.getImage(owner.getCodeBase(),"wwhelp/images/" + collapsedIcon);
                    owner.tracker.addImage(collapsedImage,owner.trackerId);
                    owner.trackerId++;
                    newNode.setCollapsedImage(collapsedImage);
                }
                else {
                    newNode.setCollapsedImage(owner.bookclosed);
                }
                if (expandedIcon != null) {
                    Image expandedImage = owner.getImage(owner.getCodeBase(),"wwhelp/images/" + expandedIcon);
                    owner.tracker.addImage(expandedImage,owner.trackerId);
                    owner.trackerId++;
                    newNode.setExpandedImage(expandedImage);
                }
                else {
                    newNode.setExpandedImage(owner.bookopen);
                }
                // groupstack and scopestack are pushed and popped together and must stay the
                // same height.
                groupstack.push(newNode);
                scopestack.push(scopeRecord);
                if (parentNode != null) {
                    owner.Contents.addChild(newNode,parentNode);
                }
                else {
                    owner.Contents.append(newNode);
                }
            }
            else if (tag.equals("PrivaBexHelpBookRef")) {
                String bookSubdir = attr.getValue("subdir");
                String bookEncoding = attr.getValue("encoding");
                String expandedIcon = attr.getValue("expandedicon");
                String collapsedIcon = attr.getValue("collapsedicon");
                WWHBook newBook = new WWHBook();
                String aPath;
                String uString;
                // Subdir "." means the book lives at the code base. Otherwise a trailing slash is
                // ensured and, except for file: code bases, the subdir is escaped: "my book"
                // becomes the code base plus "my%20book/".
                if (bookSubdir.equals(".")) {
                    aPath = owner.getCodeBase().toString();
                }
                else {
                    if (bookSubdir.endsWith("/") == false) {
                        bookSubdir = bookSubdir + "/";
                    }
                    // If we're local, don't escape the subdir.
                    if (owner.getCodeBase().toString().startsWith("file:")) {
                        aPath = owner.getCodeBase().toString() + bookSubdir;
                    }
                    else {
                        aPath = owner.getCodeBase().toString() + fEscapeURL(bookSubdir);
                    }
                }
                newBook.mPath = aPath;
                newBook.mEncoding = bookEncoding;
                // Keeps the unescaped subdir; BookHandler finds the scope entry to rename by it.
                newBook.mDirName = bookSubdir;
                Vector vector = null;
		if (groupstack.isEmpty() == false) {
                    newBook.mGroup = (TreeNode)groupstack.peek();
                    vector = (Vector)scopestack.peek();
                }
		    String depthPrefix = "";
		    int k = groupstack.size();
		    if (k != 0)
		    { 
			for (int i = 1;i < k;i++)
			    {
				depthPrefix = depthPrefix + "--";
			    }
			depthPrefix = depthPrefix + "- ";
		    }	
                // The scope entry shows the subdir until BookHandler replaces it with the book's
                // name.
                String combotext = depthPrefix + bookSubdir;
                owner.SScopeCombo.add(combotext);
                owner.bookcoll.mBooks.addElement(newBook);
                Integer scopeIndex = new Integer(owner.SScopeCombo.getItemCount());
                Integer bookIndex = new Integer(owner.bookcoll.mBooks.size() - 1);
                Vector scopeRecord = new Vector();
                scopeRecord.addElement(bookIndex);
                owner.mScopeInfo.put(scopeIndex,scopeRecord);
                if (vector != null) {
                    Integer scopeKey = new Integer(-owner.SScopeCombo.getItemCount());
                    vector.addElement(scopeKey);
                }
                // if 'showbook = false' then don't add book level
                if (owner.bShowBook == null || (owner.bShowBook != null && owner.bShowBook.booleanValue() == true)) {
                    // A book node is made only when showbook is absent or true; its link points at
                    // file 0 of this book with no anchor. With showbook false no book node is
                    // created here and TOC items attach to the group instead.
                    TreeNode groupNode = null;
                    if (groupstack.isEmpty() == false) {
                        groupNode = (TreeNode)groupstack.peek();
                    }
                    newBook.mBookNode = new TreeNode();
                    WWHLinkTOC arecord = new WWHLinkTOC(mCurrentIndex,0,"");
                    newBook.mBookNode.setDataObject(arecord);
                    if (collapsedIcon != null) {
                        Image collapsedImage = owner.getImage(owner.getCodeBase(),"wwhelp/images/" + collapsedIcon);
                        owner.tracker.addImage(collapsedImage,owner.trackerId);
                        owner.trackerId++;
                        newBook.mBookNode.setCollapsedImage(collapsedImage);
                    }
                    else {
                        newBook.mBookNode.setCollapsedImage(owner.bookclosed);
                    }
                    if (expandedIcon != null) {
                        Image expandedImage = owner.getImage(owner.getCodeBase(),"wwhelp/images/" + expandedIcon);
                        owner.tracker.addImage(expandedImage,owner.trackerId);
                        owner.trackerId++;
                        newBook.mBookNode.setExpandedImage(expandedImage);
                    }
                    else {
                        newBook.mBookNode.setExpandedImage(owner.bookopen);
                    }
                    if (groupNode != null) {
                        owner.Contents.addChild(newBook.mBookNode,groupNode);
                    }
                    else {
                        owner.Contents.append(newBook.mBookNode);
                    }
                }
                // setBook must follow adding the book and creating its node, since it reads both
                // from bookcoll; BookHandler and TOCHandler both use the book position it sets.
                owner.bookhandler.setBook(mCurrentIndex);
                try {
                    InputSource is;
                    // files.xml, or files.zip with compressed XML, where only the first zip entry
                    // is read.
                    uString = aPath + "wwhdata/java/files.xml";
		    if (owner.bUseCompressedXML != null){
			if (owner.bUseCompressedXML.booleanValue() == true) {
			    uString = aPath + "wwhdata/java/files.zip";
			    URL url = new URL(uString);
			    ZipInputStream zis = new ZipInputStream(url.openStream());
			    zis.getNextEntry();
			    is = new InputSource(zis);
			}
			else{
			    is = new InputSource(uString);
			}
		    }
		    else{
			    is = new InputSource(uString);
		    }	    
		    is.setEncoding(MIME2Java.convert(bookEncoding));
                    owner.bookhandler.parse(is);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Parse the table of contents
                uString = aPath + "wwhdata/java/" + newBook.mTOC;
                // mTOC is filled by BookHandler from the file list parsed just above, so this
                // order is required.
                try {
                    InputSource is;
		    if (owner.bUseCompressedXML != null){	
			if (owner.bUseCompressedXML.booleanValue() == true) {
			    URL url = new URL(uString);
			    ZipInputStream zis = new ZipInputStream(url.openStream());
			    zis.getNextEntry();
			    is = new InputSource(zis);
			}
			else{
			    is = new InputSource(uString);
			}
		    }
		    else{
			    is = new InputSource(uString);
		    }	
		    is.setEncoding(MIME2Java.convert(bookEncoding));
		    owner.tochandler.parse(is);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Advanced after both parses so they see this book's position.
                mCurrentIndex++;
            }
        }
    }
    /**
     * Reads options.xml into the applet's option flags, colors and static font settings.
     */
    public static class SettingsHandler extends SAXParser {
        private Stack stack;

	private final WWHelp owner;
	
        public SettingsHandler(WWHelp in_owner) {
	    super(32*1024,32*1024);
	    owner = in_owner;
            stack = new Stack();
        }

        /**
         * Only <param> elements directly inside <PrivaBexHelpSettings> are read. The stack holds
         * the names of the open elements.
         */
        public void startElement(String local,AttributeList map) {
            // stack.peek gives the parent element, since the current name is pushed only after
            // handling.
            if (local.equals("param")) {
                String p = (String)stack.peek();
                if (p.equals("PrivaBexHelpSettings")) {
                    String pname = map.getValue("name");
                    String pvalue = map.getValue("value");
		
                    // new Boolean(String) is true only for "true" in any case; "yes" or a missing
                    // value give false.
                    if (pname.equals("hasContents")) {
                        owner.bContents = new Boolean(pvalue);
                    }
                    else if (pname.equals("hasIndex")) {
                       owner.bIndex = new Boolean(pvalue);
                    }
                    else if (pname.equals("hasSearch")) {
                       owner.bSearch = new Boolean(pvalue);
                    }
                    else if (pname.equals("hasFavorites")) {
                       owner.bFavorites = new Boolean(pvalue);
                    }
                    else if (pname.equals("showbook")) {
                        owner.bShowBook = new Boolean(pvalue);
                    }
                    else if (pname.equals("expandAllTopEntries")) {
                        owner.bExpandAllTopEntries = new Boolean(pvalue);
                    }
		    else if (pname.equals("nohovertext")) {
			owner.bNoHoverText = new Boolean(pvalue);
		    }    
		    else if (pname.equals("searchnorank")) {
			owner.bSearchNoRank = new Boolean(pvalue);
		    }    
		    else if (pname.equals("searchnobook")) {
			owner.bSearchNoBook = new Boolean(pvalue);
		    }    
		    else if (pname.equals("searchnohilight")) {
			owner.bSearchNoHilight = new Boolean(pvalue);
		    }    
	            else if (pname.equals("backgroundColor")) {
			owner.bgColor = owner.normalizeColor(pvalue);
		    }
	            else if (pname.equals("foregroundColor")) {
			owner.fgColor = owner.normalizeColor(pvalue);
		    }
		    else if (pname.equals("tabbgcolor1")) {
			owner.tabBgColor1 = owner.normalizeColor(pvalue);
	            }
		    else if (pname.equals("tabfgcolor1")) {
			owner.tabFgColor1 = owner.normalizeColor(pvalue);
	            }
		    else if (pname.equals("tabbgcolor2")) {
			owner.tabBgColor2 = owner.normalizeColor(pvalue);
	            }
		    else if (pname.equals("tabfgcolor2")) {
			owner.tabFgColor2 = owner.normalizeColor(pvalue);
	            }
	            else if (pname.equals("bkcolor")) {
			owner.tabBkColor = owner.normalizeColor(pvalue);
	            }
	            else if (pname.equals("treebgcolor")) {
			owner.treeBkColor = owner.normalizeColor(pvalue);
	            }
		    else if (pname.equals("indexnoaltfont")) {
			// Stored as a primitive, so an absent option leaves it false.
			owner.bNoAltFont = new Boolean(pvalue).booleanValue();
		    }
                    else if (pname.equals("usecompressedxml")) {
                        owner.bUseCompressedXML = new Boolean(pvalue);
                    }
		    else if (pname.equals("globalfontfamily")) {
			WWHelp.fontName = pvalue;
		    }
		    else if (pname.equals("globalfontsize")) {
			// A non-numeric size throws NumberFormatException.
			WWHelp.fontSize = Integer.parseInt(pvalue);
		    }
                }
            }
            stack.push(local);
        }
        public void endElement(String local) {
            stack.pop();
        }
    }
    /**
     * Reads a book's file list: the book element fills the WWHBook's name, context and file names
     * and renames its scope entry, Document elements give titles, and CommonWordsToSkip text fills
     * the skip words. setBook must be called before each parse.
     */
    public static class BookHandler extends SAXParser {
        private Stack stack;
        private WWHBook mBook;
	private final WWHelp owner;
        public TreeNode mBookNode;
        public int mCurrentBookIndex;
        public int mCurrentFileIndex;
        public BookHandler(WWHelp in_owner) {
	    super(32*1024,32*1024);
	    owner = in_owner;
            stack = new Stack();
            mBook = null;
        }
        /**
         * Resets the file counter, so Document numbering starts at 0 for each book.
         */
        public void setBook(int bookIndex) {
            mCurrentBookIndex = bookIndex;
            mCurrentFileIndex = 0;
            mBookNode = ((WWHBook)owner.bookcoll.mBooks.elementAt(mCurrentBookIndex)).mBookNode;
        }
        public void startElement(String local,AttributeList map) {
            stack.push(local);
            if (local.equals("PrivaBexHelpBook")) {
                WWHBook curBook = (WWHBook)owner.bookcoll.mBooks.elementAt(mCurrentBookIndex);
                curBook.mName = map.getValue("name");
                curBook.mContext = map.getValue("context");
                curBook.mTOC = map.getValue("toc");
                curBook.mIX = map.getValue("ix");
                curBook.mSearch = map.getValue("search");
                curBook.mVersion = map.getValue("version");
                mBookNode = curBook.mBookNode;
                if (mBookNode != null) {
                    mBookNode.setText(curBook.mName);
                }
                // change the name in the scope combo
		    for (int i = 0;i < owner.SScopeCombo.getItemCount();i++)
		    {    
			// Renames the first scope entry containing the book's subdir, keeping its depth
			// prefix: "- manual/" becomes "- User Guide" for a book named "User Guide".
			String strvalue = owner.SScopeCombo.getItem(i);
			int dirNameIndex = strvalue.indexOf(curBook.mDirName);
			if (dirNameIndex != -1)
			{
			    String newvalue = strvalue.substring(0, dirNameIndex) + curBook.mName;
			    owner.SScopeCombo.remove(i);
			    owner.SScopeCombo.insert(newvalue, i);
			    break;
			}    
		    }
                mBook = curBook;
            }
            // Titles are keyed "book,file" in document order: the third Document of book 2 is
            // stored under "2,2".
            if (local.equals("Document") == true) {
                WWHBook curBook = (WWHBook)owner.bookcoll.mBooks.elementAt(mCurrentBookIndex);
                String title = map.getValue("title");
		String bookFileIndex = mCurrentBookIndex + "," + mCurrentFileIndex;
                curBook.mDocuments.put(bookFileIndex,title);
                mCurrentFileIndex++;
            }
        }
        public void endElement(String local) {
            stack.pop();
        }
        /**
         * Text inside CommonWordsToSkip is split on whitespace into mBook.mSkipWords; mBook is the
         * book whose element was read last.
         */
        public void characters(char[] ch,int start,int length) {
            String p = (String)stack.peek();
            String s = new String(ch,start,length);
            if (p == null) {
                return;
            }
            if (p.equals("CommonWordsToSkip")) {
                StringTokenizer st = new StringTokenizer(s);
                while (st.hasMoreTokens()) {
                    String curToken = st.nextToken();
                    mBook.mSkipWords.add(curToken);
                }
                return;
            }
            return;
        }
    }
    /**
     * Builds the contents tree from a book's TOC file: each "i" element becomes a node under the
     * enclosing "i", or at top level under the book node, or under the book's group or the tree
     * root when showbook is false. The "l" attribute becomes a link, and icons are chosen when the
     * element closes.
     */
    public static class TOCHandler extends SAXParser {
        private Stack stack;
	private final WWHelp owner;
        public TOCHandler(WWHelp in_owner) {
	    super(32*1024,32*1024);
	    owner = in_owner;
            stack = new Stack();
        }
        public void startElement(String local,AttributeList map) {
            if (local.equals("i")) {
                // Uses bookhandler.mCurrentBookIndex, so setBook must precede this parse.
                WWHBook book = (WWHBook)owner.bookcoll.mBooks.elementAt(owner.bookhandler.mCurrentBookIndex);
                String tValue = map.getValue("t");
                String lValue = map.getValue("l");
                String cValue = map.getValue("c");
		String eValue = map.getValue("e");

                if (tValue == null) {
                    tValue = "";
                }
		TreeNode itemNode = new TreeNode(tValue,owner.Contents);
		if (lValue != null)
		    {    
		     WWHFileIndexAndAnchor foundRec = owner.fParseFileIndexAndAnchor(lValue);
		     itemNode.setDataObject(new WWHLinkTOC(owner.bookhandler.mCurrentBookIndex,foundRec.mFileIndex,foundRec.mAnchor));
		    }
		// Without an "e" attribute the expanded icon repeats the collapsed one.
		itemNode.collapsedIcon = cValue;
		if (eValue == null) {
			itemNode.expandedIcon = cValue;
		}
		else {
			itemNode.expandedIcon = eValue;
		}	
                if (stack.empty() == true) {
                    if (owner.bShowBook != null && owner.bShowBook.booleanValue() == false) {
                        if (book.mGroup != null) {
                            owner.Contents.addChild(itemNode,book.mGroup);
                        }
                        else {
                            owner.Contents.append(itemNode);
                        }
                    }
                    else {
                        owner.Contents.addChild(itemNode,owner.bookhandler.mBookNode);
                    }
                }
                else {
                    TreeNode tParent = (TreeNode)stack.peek();
                    owner.Contents.addChild(itemNode,tParent);
                }
                stack.push(itemNode);
            }
        }
        public void endElement(String local) {
            if (local.equals("PrivaBexHelpTOC")) {
		owner.Contents.redraw();
            }
            if (local.equals("i")) {
                // Custom images need a "c" attribute, which also supplies the expanded name when
                // "e" is missing; otherwise leaves get the page image and branches the book
                // images. Children are known by now, since this runs at the closing tag.
                TreeNode itemNode = (TreeNode)stack.pop();
                // handle the adding of collapsed and expanded icons
                if ((itemNode.collapsedIcon != null) && (itemNode.expandedIcon != null)) {
	            Image collapsedImage = owner.getImage(owner.getCodeBase(),"wwhelp/images/" + itemNode.collapsedIcon);
		    Image expandedImage = owner.getImage(owner.getCodeBase(),"wwhelp/images/" + itemNode.expandedIcon);		    
	            owner.tracker.addImage(collapsedImage,owner.trackerId);
	            owner.trackerId++;
	            owner.tracker.addImage(expandedImage,owner.trackerId);
	            owner.trackerId++;
		    itemNode.setCollapsedImage(collapsedImage);
		    itemNode.setExpandedImage(expandedImage);		    
		}
		else if (itemNode.getChild() == null) {
	            itemNode.setCollapsedImage(owner.page);
	            itemNode.setExpandedImage(owner.page);
                }
		else {
		    // Set the default images
		    itemNode.setCollapsedImage(owner.bookclosed);
		    itemNode.setExpandedImage(owner.bookopen);
		}
            }
        }
    }
    /**
     * Builds the index: mIndexMap maps each entry key to a Vector of WWHLinkIndex records, and
     * mCheckHash makes each key be created once across all books, so links from several books
     * collect in one Vector.
     */
    public static class IXHandler extends SAXParser {
        private Stack stack;
        private String lasttext;
	private Hashtable mCheckHash;
        private final WWHelp owner;
        public Vector mIndexVector;
        public OrderedMap mIndexMap;
        public IXHandler(WWHelp in_owner) {
	    super(32*1024,32*1024);
	    owner = in_owner;
            stack = new Stack();
	    mCheckHash = new Hashtable();
            mIndexVector = new Vector();
            mIndexMap = new OrderedMap(new LessStringToLower());
        }
        public void startElement(String local,AttributeList map) {
            if (local.equals("i")) {
                // The key starts with the key of every open ancestor, each followed by a newline.
                lasttext = "";
		if(stack.empty() == false) {
	            int k = stack.size();
	            for (int i = 0;i < k;i++)
	            {
			lasttext = lasttext + stack.elementAt(i) + "\n";
	            }
		}
                // See if it's a cref
                String tValue = map.getValue("t");
                boolean inCRef = false;
                String crefValue = map.getValue("c");
                if (crefValue != null) {

                    String sValue;
                    // it's a cref
                    inCRef = true;
                    // With a sort value the text is "s:t", so s "print" and t "Printing" give
                    // "print:Printing".
                    sValue = map.getValue("s");
                    if (sValue != null) {
                        lasttext = lasttext + sValue + ":" + tValue;
                    }
                    else {
                        lasttext = lasttext + tValue;
                    }
                    // Only the first cross reference for a key is stored; its record has file -1
                    // and the target text.
                    if (mCheckHash.containsKey(lasttext) == false) {
                        mCheckHash.put(lasttext, "");
    			Vector keyRecords = new Vector();
	    		mIndexMap.add(lasttext,keyRecords);
			keyRecords.addElement(new WWHLinkIndex(owner.bookhandler.mCurrentBookIndex,-1,tValue,crefValue));
		    }    
                }
                // Didn't find a cref so proceed normally
                if (inCRef == false) {
		    String sValue = map.getValue("s");
		    if(sValue != null) {
		       lasttext = lasttext + sValue + ":" + tValue;
 		       if (mCheckHash.containsKey(lasttext) == false) {
                           mCheckHash.put(lasttext, "");
		    	   Vector keyRecords = new Vector();
		    	   mIndexMap.add(lasttext,keyRecords);
		    	   // A sort-key entry starts with a placeholder record with book -1, which
		    	   // IItemList_ActionPerformed skips.
		    	   keyRecords.addElement(new WWHLinkIndex(-1,-1,tValue));
		       }    
		    }
		    else {
			lasttext = lasttext + tValue;
			// insert a key with an empty vector
			if (mCheckHash.containsKey(lasttext) == false) {
                            mCheckHash.put(lasttext, "");
			    Vector keyRecords = new Vector();
	    		    mIndexMap.add(lasttext,keyRecords);
                        }    
		    }
                    
                }
                // The full key is pushed, so children build on it.
                stack.push(lasttext);
            }
            // Links attach to the key of the most recently started "i" element, held in lasttext.
            if (local.equals("j")) {
                String lValue = map.getValue("l");
                WWHFileIndexAndAnchor foundRec = owner.fParseFileIndexAndAnchor(lValue);
                WWHLinkIndex aRecord = new WWHLinkIndex(owner.bookhandler.mCurrentBookIndex,foundRec.mFileIndex,foundRec.mAnchor);
                // add the link to the tail of the vector
                Vector keyRecords = (Vector)mIndexMap.get(lasttext);
                keyRecords.addElement(aRecord);
            }
        }
	
        public void endElement(String local) {
            if (local.equals("i")) {
                stack.pop();
            }
        }
    }
    /**
     * Full-text search: mWordResults maps each lowercased query word to a set of links. While each
     * book's word file is parsed, entries matching a query word add their links, summing scores
     * for repeats; minimizeQueryAndCalculateScores then intersects the sets into mAndedSet.
     */
    public static class WordHandler extends SAXParser {
        private final WWHelp owner;
        private int mBookIndex;
        private WWHBook mBook;

        public HashSet mAndedSet;
        public Hashtable mWordResults;
        public Queue mWordQueue;

        public boolean wildcardActive;

        public WordHandler(WWHelp in_owner) {
	    super(32*1024,32*1024);
	    owner = in_owner;
            mBookIndex=0;
            mBook = null;
            mAndedSet = null;
            mWordResults = new Hashtable();
            mWordQueue = new Queue();

            wildcardActive = false;
        }
	/**
	 * Pattern matching with '*': the pieces between stars must occur in bWord in order, the first
	 * at position 0 unless the pattern starts with '*', the last at the end unless it ends with
	 * '*'. Example: "pr*ing" matches "printing" ("pr" at 0, "ing" at 5, which is 8 minus 3), but
	 * "pr*" does not match "apron", where "pr" is found at 1.
	 */
	public boolean equalsWithFilter(String aWord,String bWord) {
	    // lastIndex becomes -1 as soon as a part of the pattern doesn't match
	    int lastIndex = 0;
	    int prevStarIndex = -1;
	    String smallStr;
	    int foundIndex = aWord.indexOf("*",0);
            while (lastIndex != -1 && foundIndex != -1) {
                // we are guaranteed a small string between prevStarIndex and
                // foundStarIndex
                if (prevStarIndex + 1 <= aWord.length() && foundIndex - (prevStarIndex + 1) > 0) {
                    // Empty pieces, from a leading star or two stars in a row, are skipped by the
                    // length test above.
                    smallStr = aWord.substring(prevStarIndex + 1,foundIndex);
                    lastIndex = bWord.indexOf(smallStr,lastIndex);
                    if (prevStarIndex == -1 && lastIndex != 0) {
                        lastIndex = -1;
                    }
                }
                prevStarIndex = foundIndex;
                if (prevStarIndex + 1 <= aWord.length()) {
                    foundIndex = aWord.indexOf("*",prevStarIndex + 1);
                }
                else {
                    foundIndex = -1;
                }
            }
            if (lastIndex != -1 && foundIndex == -1 && prevStarIndex + 1 < aWord.length()) {
                smallStr = aWord.substring(prevStarIndex + 1,aWord.length());
                lastIndex = bWord.indexOf(smallStr,lastIndex);
                if (lastIndex != bWord.length() - smallStr.length()) {
                    lastIndex = -1;
                }
            }
	    return lastIndex != -1;
	}

        public void startElement(String local,AttributeList map) {
            if (local.equals("i")) {
                HashSet resultSet = null;
                String t = map.getValue("t");
                // With wildcards every query word is tried, and the first one that matches, in
                // Hashtable order, receives the links.
                if (wildcardActive == true) {
                    // need to iterate over our hash table to find a
                    // matching record
                    String curKey = null;
                    Enumeration elements = mWordResults.keys();
                    while (resultSet == null && elements.hasMoreElements()) {
                        curKey = (String)elements.nextElement();
                        // find the '*' in the key
                        if (curKey.indexOf("*") != -1) {
                            if (equalsWithFilter(curKey,t)) {
                                resultSet = (HashSet)mWordResults.get(curKey);
                            }
                        }
                        else {
                            // compare the two strings
                            if (t.equals(curKey)) {
                                resultSet = (HashSet)mWordResults.get(curKey);
                            }
                        }
                    }
                }
                else if (mWordResults.containsKey(t) == true) {
                    resultSet = (HashSet)mWordResults.get(t);
                }
                if (resultSet != null) {
                    // if the file number exists, parse it out, otherwise,
                    // there's no reference here
                    String lValue = map.getValue("l");
                    int searchIndex = 0;
                    int hashIndex;
                    int commaIndex;
                    int fileIndex;
                    int curScore;
                    WWHLinkSearch aLink;
                    WWHLinkSearch realLink;
                    // "l" lists "file#score" pairs separated by commas: "3#10,7#2" gives links to
                    // files 3 and 7 of the current book with scores 10 and 2.
                    while ((hashIndex = lValue.indexOf("#",searchIndex)) != -1) {
                        fileIndex = Integer.parseInt(lValue.substring(searchIndex,hashIndex));
                        // pick up the score
                        commaIndex = lValue.indexOf(",",hashIndex + 1);
                        if (commaIndex == -1) {
                            commaIndex = lValue.length();
                        }
                        curScore = Integer.parseInt(lValue.substring(hashIndex + 1,commaIndex));
                        aLink = new WWHLinkSearch(mBookIndex,fileIndex,curScore);
                        // need to look for the link in the set
                        realLink = (WWHLinkSearch)resultSet.get(aLink);
                        // A link the set already holds as equal gets this score added instead of a
                        // second entry.
                        if (realLink != null) {
                            // The old link's value is modified because this
                            // is strictly an ADD operation.
                            realLink.mScore = realLink.mScore + curScore;
                        }
                        else {
                            resultSet.add(aLink);
                        }
                        searchIndex = commaIndex + 1;
                    }
                }
            }
        }

	/**
	 * Must be called before each book's word file is parsed; new links carry this position.
	 */
	public void setBookIndex(int bIndex) {
            mBookIndex = bIndex;
            mBook = (WWHBook)owner.bookcoll.mBooks.elementAt(mBookIndex);
        }

        /**
         * Splits on single spaces and lowercases each word; any word containing '*' turns on
         * wildcard matching. Example: "Print Color*" gives "print" and "color*". Only the last
         * word is dropped when empty. Each word becomes a key with an empty set and is queued.
         */
        public void setAndParseQueryString(String qStr) {
            // create a hashtable for all of the query words
            wildcardActive = false;
            mWordResults.clear();
            int spaceIndex = qStr.indexOf(" ");
            int prevIndex = 0;
            String curToken;
            while (spaceIndex != -1) {
                curToken = qStr.substring(prevIndex,spaceIndex).toLowerCase();
                if (curToken.indexOf("*") != -1) {
                    wildcardActive = true;
                }
                // add the token to the hash
                mWordResults.put(curToken,new HashSet());
                // push the token into the queue
                mWordQueue.push(curToken);
                prevIndex = spaceIndex + 1;
                spaceIndex = qStr.indexOf(" ",prevIndex);
            }
            // slurp on
            curToken = qStr.substring(prevIndex).toLowerCase();
            if (curToken.indexOf("*") != -1) {
                wildcardActive = true;
            }
            if (curToken.length() > 0) {
                mWordResults.put(curToken,new HashSet());
                mWordQueue.push(curToken);
            }
        }

        /**
         * Words are popped until the queue is empty. A word with no links that appears in any
         * book's skip list is ignored; the first other word's set becomes mAndedSet itself, and
         * each later set removes links it lacks and adds its scores. Example: "print" {A:5, B:3}
         * and "color" {A:2} leave {A:7}. A word without links that is not a skip word empties the
         * result.
         */
        public void minimizeQueryAndCalculateScores() {

            // step through all of the words in the queue and intersect
            // their result sets, adding up the scores
            HashSet curSet;
            String curStr;
            mAndedSet = null;
            boolean foundSkipWord;
            WWHLinkSearch aSetRecord;
            WWHLinkSearch newSetRecord;

            do {
                curStr = (String)mWordQueue.pop();
                curSet = (HashSet)mWordResults.get(curStr);
                // before we do ANYTHING, we need to test for
                // a "skip word"
                if (curSet.size() == 0) {
                    foundSkipWord = false;
                    // step through all the books looking for
                    // a "skip word"
                    Enumeration elements = owner.bookcoll.mBooks.elements();
                    while (elements.hasMoreElements()) {
                        WWHBook curBook = (WWHBook)elements.nextElement();
                        if (curBook.mSkipWords.find(curStr) != curBook.mSkipWords.end()) {
                            foundSkipWord = true;
                            break;
                        }
                    }
                    if (foundSkipWord == true) {
                        continue;
                    }
                }
                // Is it the first pass through?
                if (mAndedSet != null) {
                    Enumeration elements = mAndedSet.start();
                    while (elements.hasMoreElements()) {

                        aSetRecord = (WWHLinkSearch)elements.nextElement();
                        newSetRecord = (WWHLinkSearch)curSet.get(aSetRecord);
                        if (newSetRecord != null) {
                            // update score
                            aSetRecord.mScore += newSetRecord.mScore;
                        }
                        else {
                            mAndedSet.remove(aSetRecord);
                        }
                    }
                }
                else {
                    mAndedSet = curSet;
                }
            } while (mWordQueue.isEmpty() == false);
        }
    }

}

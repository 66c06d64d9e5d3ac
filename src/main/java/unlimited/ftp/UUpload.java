/*
 * Embeds a file-upload user interface in a web page and drives a ZipEngine to connect, optionally
 * zip, and upload the files the user picks. init and jbInit read page parameters into fields and
 * engine settings and build a file text field, browse and send buttons and a status line; start
 * may then upload at once. A send click runs uploadFiles, which checks the file list and calls
 * doConnect; doConnect starts a connection and observes it, and update zips or uploads the listed
 * files once it is done. showProgressDialog then registers the transfer, whose later notifications
 * update the status line and, at the end, trigger the disconnect, the optional posting of file
 * names and the reset of the controls. The file list lives as one string in fileField, split on
 * delimiter wherever it is used.
 */
package unlimited.ftp;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Observable;
import java.util.StringTokenizer;
import java.util.Vector;

import unlimited.d.BusyDialog;
import unlimited.d.Dialogs;

/**
 * The applet listens to its own buttons, field and labels, and update receives notifications from
 * both the connection (registered in doConnect) and the transfer (registered in
 * showProgressDialog), telling them apart by identity.
 */
public class UUpload extends BaseApplet implements ActionListener, MouseListener, KeyListener {
    String productName = "U-Upload Pro v1.6.2 07/30/2004 1212";
    String unregisteredNotice = "Un-registered for non-commercial use only.";
    String statusText = productName + " ";
    BusyDialog busyDialog = null;
    /**
     * One engine serves every connection, transfer, zip and path setting; doConnect resets it
     * before each connection.
     */
    ZipEngine engine = new ZipEngine();
    /**
     * Set by showProgressDialog and compared by identity in update; redirectSuccess casts it to
     * Engine.Upload when file names are appended to the URL.
     */
    Engine.Transfer transfer = null;
    Engine.Connection connection = null; 
    /**
     * Gates automatic and scripted uploads and decides whether the product banner and notice are
     * laid out.
     */
    boolean licensed = false;
    /**
     * permitted and allowed both become false only when init finds no permissions; start then
     * shows the rejection instead of starting.
     */
    boolean permitted = true;
    String rejectUrl = "";
    boolean allowed = true;
    boolean showDialogs = true;
    boolean showInterface;    
    Button sendButton = null;
    Button browseButton = null;
    TextField fileField = null;
    Label statusLabel = null;
    unlimited.d.FileChooser fileDialog = null;
    boolean autoZip = false;
    String zipFileName = "";
    boolean zipPathInfo = false;
    String fileDialogTitle = "";    
    String logText = "";
    boolean maintainPathInfo = false;
    /**
     * 1 for the default data mode, 3 when MODE is macbin and the engine reports a Mac; read by
     * callers through getMode.
     */
    int mode;    
    boolean autoResume = false;
    /**
     * Set only when enableResume is false, which makes showConfirmResume answer 3 without asking.
     */
    boolean resumeDisabled = false;
    boolean confirmOverwrite = false;  
    boolean appendFilesToUrl = false;
    /**
     * Separates paths in fileField, in filesetrename, in the posted f= list and in the appended
     * URL parameter.
     */
    String delimiter = ";";   
    String createDirOnStartup = "";
    String siteName = "";  
    boolean autoUpload = false;
    /**
     * New names from filesetrename, applied by position to the uploaded files only when both lists
     * have the same length.
     */
    Vector renameList = new Vector();
    boolean encrypt = false;
    String encryptKey = "";    
    String callUrl = "";
    String callUrlTarget = "_self";
    String errorUrl = "";
    String errorUrlTarget = "_self";
    String cancelUrl = "";
    String cancelUrlTarget = "_self";
    String otherErrorUrl = "";
    String otherErrorUrlTarget = "_self";
    String notExistUrl = "";
    String notExistUrlTarget = "_self";
    String postUrl = "";       
    /**
     * totalSize and filesToSend are filled in update after a completed transfer and read by
     * sendFilenames.
     */
    long totalSize = 0;
    String filesToSend = "";
    boolean useLocalDir = true;
    boolean showSizeAndDate = false;
    boolean browseNative = false;
    boolean saveFilesToWebServer = false;    

    /**
     * Does nothing but the rejection branch unless init reached the end of its permission check.
     * maintainPathInfo, protocol and zipFolder must already be set by init and jbInit, since they
     * are pushed into the engine here.
     */
    public void start() { 
        if(debug) System.out.println("start()");


        
            if(allowed) {
            if(debug) System.out.println("running");



            System.out.println("Starting " + productName + " on " + engine.getOs());
            System.out.println("Executing with " + System.getProperty("java.vendor") +
                               " -- Java(tm) " + System.getProperty("java.version"));
            engine.setFlat(!maintainPathInfo);
            engine.setProtocol(protocol);
            engine.setZipFolder(zipFolder);
            engine.try_(char_);
            // Passes true, so the script-interface license check in uploadFiles is skipped; the
            // licensed flag is checked here instead.
            if(autoUpload && licensed) uploadFiles(true);
        }
        else if(!permitted) {
            if(debug) System.out.println("no permissions");
            if(!rejectUrl.equals("")) showDocument(rejectUrl, "_self");
            else showMessageDialog("Error", "Signed applet rejected by user.");
        }
    }

    public void stop() {
        // abortOnStop and destroyOnStop decide whether leaving the page aborts a running transfer
        // and tears the applet down.
        if(abortOnStop()) engine.abort();
        if(destroyOnStop()) destroy();
    }

    /**
     * Order matters: the VM and permission checks come first and may return before anything is
     * built; loadStrings must run before jbInit, which takes every button, label and message text
     * from getStrings.
     */
    public void init() {
        // new Boolean(String) is true only for "true" in any letter case, so any other value turns
        // debugging off.
        debug = new Boolean(getParameter("debug", "false")).booleanValue();
        if(debug) System.out.println("init()");
        
        statusText += "Copyright " + (char)169 + " 2000 - " + (new SimpleDateFormat("yyyy")).format(new Date()) +" Sample Vendor Corp.";       

                
        // The first matching check sets the engine's VM code (2, 3, 1 or 0); if none matches, the
        // engine keeps its own default.
        if(isStandardVM()) {
            engine.setVm(2);
        }
        else if(isMicrosoftVM()) {
            initMicrosoft();
            engine.setVm(3);
        }
        else if(isNetscapeVM()) {
            engine.setVm(1);
            initNetscape();
        }
        else if(isAppleVM()) {
            engine.setVm(0);
        }
        
        // Returning here leaves allowed false, so start only redirects or shows the rejection and
        // no user interface is built.
        if(hasPermissions() == false) {
            rejectUrl = getParameter("rejectpermissionurl", "");
            permitted = false;
            allowed = false;
            return;
        }
        
        loadStrings();
        licensed = if__3("UUPLOADPRO");
        // When the primary check fails, any one of the three other tokens also sets licensed,
        // after engine.new__3(true) is called.
        if(licensed == false && (if__3("FormsAdvanced") ||
            if__3("FormsIntermediate") ||  if__3("FormsBasic"))) {        
            engine.new__3(true);
            licensed = true;
        }

        jbInit();
    }      

    /**
     * Reads all page parameters into fields and engine settings, then builds and lays out the
     * controls; the engine home, separator and OS are set first because later steps (the file
     * chooser, the path checks) depend on them.
     */
    public void jbInit() {
        if(debug) System.out.println("jbInit()");
        
        engine.setHome(System.getProperty("user.home"));
        engine.setSeparator(System.getProperty("file.separator"));           
        engine.reset();
        engine.setOs(System.getProperty("os.name") + " " + System.getProperty("os.version") +
                 " " + System.getProperty("os.arch"));     
        engine.goHome();
        engine.setApplet(this);

        if(debug) System.out.println("jbInit(): 1");
        
        if(debug) System.out.println("jbInit(): 2");
        
        // Read before anything splits a list, since filesetrename below is tokenized with it.
        delimiter = getParameter("delimiter", ";");
        
        if(debug) System.out.println("jbInit(): 3");

        readSettings();
        
        if(debug) System.out.println("jbInit(): 4");
        
        // Unlike most flags here this compares case-sensitively, so only lowercase "true" enables
        // decryption of the server, user and password at connect time.
        if(getParameter("encrypt", "false").equals("true"))
            encrypt = true;
        else
            encrypt = false;        
        encryptKey = getParameter("ek", "");
        
        zipFileName = getParameter("ZIPFILENAME", "files.zip");
        if(getParameter("AUTOZIP", "false").equalsIgnoreCase("true"))
            autoZip = true;
        else
            autoZip = false;
        if(getParameter("zipPathInfo", "false").equalsIgnoreCase("true"))
            zipPathInfo = true;
        else
            zipPathInfo = false;
        if(getParameter("maintainPathInfo", "false").equalsIgnoreCase("true"))
            maintainPathInfo = true;
        else
            maintainPathInfo = false;

        if(debug) System.out.println("jbInit(): 5");
        
        user = getParameter("USER", "");
        password = getParameter("PASS", "");
        server = getParameter("SERVER", "");
        remoteDir = getParameter("REMOTEDIR", "");
        // Defaults to "ROOT"; browseMulti replaces it with the last browsed directory.
        localDir = getParameter("LOCALDIR", "ROOT");
        try {
            // A missing or unparseable PORT falls back to 21.
            port = Integer.parseInt(getParameter("PORT", "21"));
        } catch(Exception e) {
            port = 21;
        }
        // Any value other than "true" in any case turns passive mode off; the default is on.
        if(getParameter("PASSIVE", "true").equalsIgnoreCase("true"))
            passive = true;
        else
            passive = false;      
        if(getParameter("SHOWINTERFACE", "true").equalsIgnoreCase("true"))
            showInterface = true;
        else
            showInterface = false;

        if(debug) System.out.println("jbInit(): 6");
        
        // Picks font colors that contrast with the background. A channel sum above 382 (just over
        // half of 765) counts as light: 255,255,255 sums to 765 and gets black labels with a
        // triply darkened status. All channels below 70, as 40,40,40, gets white for both.
        // Anything else, as 100,100,100 (sum 300), gets white labels and a triply brightened
        // status.
        Color color = parseColor(getParameter("BGCOLOR", "255,255,255"));
        Color inverseForeColor = null;
        Color fontColor = null; 

        if(color.getGreen() + color.getBlue() + color.getRed() > 382) {
            inverseForeColor = color.darker().darker().darker();
            fontColor = Color.black;
        }
        else if(color.getGreen() < 70 && color.getBlue() < 70 && color.getRed() < 70) {
            inverseForeColor = Color.white;
            fontColor = Color.white;
        }
        else {
            inverseForeColor = color.brighter().brighter().brighter();
            fontColor = Color.white;
        }

        setBackground(color);
        
        if(getParameter("showdialogs", "true").equalsIgnoreCase("true"))
            showDialogs = true;
        else
            showDialogs = false;


        // This local string shadows the mode field, which is set through this.mode.
        String mode = getParameter("MODE", "data");
        this.mode = 1;
        // MacBinary mode is only taken on a Mac and it overrides AUTOZIP by turning zipping off.
        if(mode.equalsIgnoreCase("macbin") && engine.isMac()) {
            this.mode = 3; 
            System.out.println("Switching to MacBinary mode...");            
            autoZip = false;
        }

        if(getParameter("confirmOverwrite", "true").equalsIgnoreCase("true"))
            confirmOverwrite = true;
        else
            confirmOverwrite = false;

        if(debug) System.out.println("jbInit(): 7");

        // enableResume is three-way: "auto" makes showConfirmResume answer 0 without asking,
        // "false" makes it answer 3, and any other value asks the user each time.
        String autoResumeStr = getParameter("enableResume", "true");
        if(autoResumeStr.equalsIgnoreCase("auto")) {
            autoResume = true;
        }
        else if(autoResumeStr.equalsIgnoreCase("false")) {            
            autoResume = false;
            resumeDisabled = true;            
        }
        else {
            autoResume = false;           
        }

        if(getParameter("appendFilesToURL", "false").equalsIgnoreCase("true"))
            this.appendFilesToUrl = true;
        else
            this.appendFilesToUrl = false;
              
        if(debug) System.out.println("jbInit(): 8");
        
        siteName = getParameter("site", "");
        if(getParameter("showsizeanddate", "false").equalsIgnoreCase("true"))
            showSizeAndDate = true;
        else 
            showSizeAndDate = false;
        
        // Each flag is parsed with Boolean(String), so only "true" in any case enables it.
        engine.setRemoveAccents(new Boolean(getParameter("removeAccentsAndQuotes", "false")));
        engine.setRemoveSpaces(new Boolean(getParameter("removeSpaces", "false")));
        engine.setTempName(new Boolean(getParameter("useTempName", "false")));

        engine.setHttpResume(new Boolean(getParameter("enableHTTPResume", "true")));
        browseNative = new Boolean(getParameter("browsenative", "false")).booleanValue();
        saveFilesToWebServer = new Boolean(getParameter("saveFilesToWebServer", "false")).booleanValue();
        engine.setSaveFilesToWebServer(saveFilesToWebServer);
        engine.setStorCommand(getParameter("siteCommandStor", ""));        
        fileDialogTitle = getStrings().getProperty("FILEDIALOG.TITLE");
        
        // The chooser shares the engine, and its multiple-selection setting follows
        // showsizeanddate.
        fileDialog = new unlimited.d.FileChooser(this, engine);
        fileDialog.setTitle(fileDialogTitle);
        fileDialog.setMultiple(showSizeAndDate);
                
        String filefilter = null;        
        // Reads filefilter1, filefilter2 and so on until the first missing number; an empty value
        // is skipped without ending the loop, but a gap in the numbering ends it.
        for(int i = 1; (filefilter = getParameter("filefilter" + i)) != null; ++i) {
            if(!filefilter.equals(""))
                fileDialog.addFilter(filefilter);
        }
        // Without any configured filter the chooser still gets one that lists every file.
        if(fileDialog.getFilterCount() == 0) {
            fileDialog.addFilter("All Files (*.*)");
        }
        if(debug) System.out.println("jbInit(): 9");
                
        callUrl = getParameter("callurlaftertransfer", "");
        callUrlTarget = getParameter("callurlaftertransfertarget", "_self");
        errorUrl = getParameter("transfererrorurl", "");
        errorUrlTarget = getParameter("transfererrorurltarget", "_self");
        cancelUrl = getParameter("transfercancelurl", "");
        cancelUrlTarget = getParameter("transfercancelurltarget", "_self");
        otherErrorUrl = getParameter("othererrorurl", "");
        otherErrorUrlTarget = getParameter("othererrorurltarget", "_self");
        notExistUrl = getParameter("redirectFileNotExistURL", "");
        notExistUrlTarget = getParameter("redirectFileNotExistURLTarget", "_self");     
        postUrl = getParameter("posturl", "");

        sendButton = new Button(getStrings().getProperty("BUTTON.SEND"));
        browseButton = new Button(getStrings().getProperty("BUTTON.BROWSE"));
        fileField = new TextField(25);
        try {
           // An unparseable TEXTWIDTH keeps 25 columns; a width of 0 leaves the field out of the
           // layout below.
           fileField.setColumns(Integer.parseInt(getParameter("TEXTWIDTH", "25")));
        }
        catch(Exception e) {}
        // The trailing spaces widen the label's initial preferred size so later, longer status
        // messages have room.
        statusLabel = new Label(getStrings().getProperty("MESSAGE.IDLE") + "                           ");
        String filesetrename = "";
        String fileset = getParameter("fileset", "");
        
        if(debug) System.out.println(fileset);
        // A preset fileset pre-fills the list; the send button is enabled at the end of jbInit
        // only when this leaves the field non-empty.
        fileField.setText(fileset);
        filesetrename = getParameter("filesetrename", "");
        if(!filesetrename.equals("")) {
            StringTokenizer fileSet = new StringTokenizer(filesetrename, delimiter);
            while(fileSet.hasMoreTokens()) {           
                renameList.addElement(fileSet.nextToken());
            }   
        }
        if(debug) System.out.println("jbInit(): 10");
        
        if(getParameter("autoupload", "false").equalsIgnoreCase("true"))
            autoUpload = true;
        else
            autoUpload = false;
        
        createDirOnStartup = getParameter("createDirectoryOnStartup", "");
        // Passed to the engine here; setCreateDirectoryOnStartup can replace it later.
        engine.setCreateDir(createDirOnStartup); 
        try {
            // maxfiles, solinger and sotimeout fall back to -1 when unparseable; a bad
            // connecttimeout leaves whatever value the engine already had.
            engine.setMaxFiles(Integer.parseInt(getParameter("maxfiles", "-1")));
        }
        catch(Exception e) {
            engine.setMaxFiles(-1);
        }                
        try {
            engine.setSoLinger(Integer.parseInt(getParameter("solinger", "-1")));
        }
        catch(Exception e) {
            engine.setSoLinger(-1);
        }
        try {
            engine.setSoTimeout(Integer.parseInt(getParameter("sotimeout", "-1")));
        }
        catch(Exception e) {
            engine.setSoTimeout(-1);
        }
        try {
            engine.setConnectTimeout(Integer.parseInt(getParameter("connecttimeout", "20000")));
        }
        catch(Exception e) {}

        // VM code 1 was set in init for the Netscape case, so this extra setup only runs there.
        if(engine.getVm() == 1)
            jbInitNetscape();
        String excluded = getParameter("exclude", "");
        // The exclusion list is split on commas, not on delimiter.
        StringTokenizer exclusionList = new StringTokenizer(excluded, ",");
        while(exclusionList.hasMoreElements()) {
            engine.addExclusion(exclusionList.nextToken());
        }
        engine.setInvertExclusion(new Boolean(getParameter("invertexclude", "false")).booleanValue());

        if(debug) System.out.println("jbInit(): 11");
        
        readTransferSettings();
        engine.for__6(goto_);
        engine.if__11(byte_);           
        browseButton.addActionListener(this);
        browseButton.addMouseListener(this);
        sendButton.addActionListener(this);
        sendButton.addMouseListener(this);
        fileField.addMouseListener(this);
        fileField.addKeyListener(this);
        fileField.setBackground(Color.white);
        Panel inputPanel = new Panel(new FlowLayout(FlowLayout.LEFT));

        // With zero columns the field is not added, yet it still holds the file list filled by
        // browse and addFile.
        if(fileField.getColumns() != 0) {
            inputPanel.add(fileField);
        }
        inputPanel.add(browseButton);
        inputPanel.add(sendButton);        
        Panel statusPanel = new Panel(new BorderLayout());
        Label statusBarName = new Label(getStrings().getProperty("LABEL.STATUS") + ": ");
        statusBarName.setForeground(fontColor);
        statusBarName.addMouseListener(this);
        Panel tempPanel = new Panel(new FlowLayout());

        // The security icon is only laid out for protocol 1; update swaps its image when the
        // server starts with https and resets it after a transfer.
        if(protocol == 1) {
            tempPanel.add(securityIcon);    
        }
        
        tempPanel.add(statusBarName);
        statusPanel.add(tempPanel, BorderLayout.WEST);
        statusPanel.add(statusLabel, BorderLayout.CENTER);
        statusLabel.addMouseListener(this);
        statusLabel.setForeground(inverseForeColor);
        
        if(debug) System.out.println("jbInit(): 12");
        
        Panel overlayPanel = new Panel(new BorderLayout());
        overlayPanel.add(inputPanel, BorderLayout.NORTH);
        overlayPanel.add(statusPanel, BorderLayout.SOUTH);
        Label productLabel = new Label(productName);
        productLabel.addMouseListener(this);
        productLabel.setFont(new Font("Times New Roman", Font.BOLD, 14));
        productLabel.setForeground(inverseForeColor);
        Label unregisteredLabel = new Label(unregisteredNotice);
        unregisteredLabel.addMouseListener(this);
        unregisteredLabel.setFont(new Font("Times New Roman", Font.ITALIC, 10));
        unregisteredLabel.setForeground(fontColor);
        
        if(debug) System.out.println("jbInit(): 13");
        
        setLayout(new BorderLayout());        
        // Unlicensed, the banner, the controls and the notice always show, whatever SHOWINTERFACE
        // says; licensed, only the controls show, and only when SHOWINTERFACE is true.
        if(!licensed) {
            add(productLabel, BorderLayout.NORTH);
        }
        if(showInterface || !licensed) {     
            add(overlayPanel, BorderLayout.CENTER);
        }        
        if(!licensed) {
            add(unregisteredLabel, BorderLayout.SOUTH);
        }
        if(licensed) {
            statusText = productName;
        }        
        getAppletContext().showStatus(statusText);
        addMouseListener(this);

        if(fileField.getText().equals("")) {
            sendButton.setEnabled(false);
        }
        
        if(debug) System.out.println("end jbInit()");
    }

    /**
     * Asks for a password when a user is set without one, then checks user, password, server and
     * port in that order, showing a single error for the first missing value; these messages use
     * Dialogs directly, so showdialogs does not suppress them. On success it locks the field and
     * buttons, configures a freshly reset engine and observes the returned connection, so the rest
     * of the upload runs in update.
     */
    public void doConnect() {
        if(user.compareTo("") != 0 && password.compareTo("") == 0) {
            password = Dialogs.askText(this, getStrings().getProperty("DIALOG.PASSWORD.TITLE"),
                            getStrings().getProperty("DIALOG.PASSWORD.MESSAGE") + " ", true);
        }
        if(user.compareTo("") == 0) {
             Dialogs.showMessage(this, getStrings().getProperty("DIALOG.ERROR.TITLE"), getStrings().getProperty("DIALOG.ERROR.CONFIG"));
        }
        else if(password.compareTo("") == 0) {
             Dialogs.showMessage(this, getStrings().getProperty("DIALOG.ERROR.TITLE"), getStrings().getProperty("DIALOG.ERROR.ENTERPASSWORD"));
        }
        else if(server.compareTo("") == 0) {
              Dialogs.showMessage(this, getStrings().getProperty("DIALOG.ERROR.TITLE"), getStrings().getProperty("DIALOG.ERROR.CONFIG"));
        }
        else if(port == 0) {
             Dialogs.showMessage(this, getStrings().getProperty("DIALOG.ERROR.TITLE"), getStrings().getProperty("DIALOG.ERROR.CONFIG"));
        }        
        else {
            fileField.setEditable(false);
            engine.reset();

            // With encryption on, the server, user and password fields keep their encrypted form
            // and are decrypted with the ek key only when handed to the engine.
            if(encrypt)
                engine.setServer(decrypt(server, encryptKey));
            else
                engine.setServer(server);
            
            engine.setPort(port);
            engine.setPassive(passive);
            engine.setRemoteDir(remoteDir);
            
            statusLabel.setText(getStrings().getProperty("MESSAGE.CONNECTING") + "...");
            browseButton.setEnabled(false);
            sendButton.setEnabled(false);
            
            if(encrypt)             
                connection = engine.connect(decrypt(user, encryptKey), decrypt(password, encryptKey));
            else
                connection = engine.connect(user, password);
            
            // From here the work continues in update once the connection reports done.
            connection.addObserver(this);
        }
    }

    public void doDisconnect() {
        engine.disconnect();
    }

    public void handleUFTPEvent(UFTPEvent event) {}  

    /**
     * Both sources are tested, so each button runs only its own action.
     */
    public void actionPerformed(ActionEvent event) {
        if(event.getSource() == browseButton) browse();
        if(event.getSource() == sendButton) uploadFiles(true);
    }

    /**
     * Rewrites paths that do not exist locally: a name without a "*." wildcard and with a '/'
     * after its first character loses everything before that slash, so "/C:/docs/a.txt" becomes
     * "/docs/a.txt". Each entry is prefixed with delimiter, giving ";a;b"; the empty leading token
     * is skipped when the result is tokenized again.
     */
    private String normalizeFiles(String files) {
        String normalizedFiles = "";
        StringTokenizer tokenizer = new StringTokenizer(files, delimiter);
        while(tokenizer.hasMoreTokens()) {
            String nextFile = tokenizer.nextToken();
            if(!new File(nextFile).exists() && nextFile.indexOf("*.") == -1 && nextFile.indexOf("/", 1) != -1) {
                nextFile = nextFile.substring(nextFile.indexOf("/", 1), nextFile.length());
            }
            normalizedFiles += delimiter + nextFile;
        }
        return normalizedFiles;
    }

    /**
     * True when every entry exists or is a "*." wildcard whose directory, up to the last engine
     * separator, exists; with "\" as separator, "C:\docs\*.txt" checks "C:\docs". A wildcard with
     * no separator fails. An empty list has no tokens and returns true, so callers test the length
     * first.
     */
    public boolean verifyFiles(String files) {
        StringTokenizer tokenizer = new StringTokenizer(files, delimiter);
        while(tokenizer.hasMoreTokens()) {         
            String nextFile = tokenizer.nextToken();
            if(!new File(nextFile).exists() && nextFile.indexOf("*.") == -1) {               
                return false;
            }
            else if(nextFile.indexOf("*.") != -1) {
                if(nextFile.lastIndexOf(engine.getSeparator()) == -1)
                    return false;
                String wildcardDir = nextFile.substring(0, nextFile.lastIndexOf(engine.getSeparator()));
                if(!new File(wildcardDir).exists()) {                    
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Posts the transferred file names to postUrl as a form body
     * "f=<name>;<name>;&baseDir=<dir>&totalSize=<bytes>", with each name URL-encoded and followed
     * by the unencoded delimiter. It does nothing without a postUrl, and any network error only
     * prints a stack trace.
     */
    public void sendFilenames() {
        if(postUrl.equals(""))
            return;

        // filesToSend comes from getFiles in update; an empty or unverifiable list shows the
        // missing-file error instead of posting.
        if(filesToSend.length() == 0 || !verifyFiles(filesToSend)) {
             showMessageDialog(getStrings().getProperty("DIALOG.ERROR.TITLE"),
                               getStrings().getProperty("DIALOG.ERROR.FILENOTEXIST") + ".");
             return;
        }
        
        String postStr = "f=";
        String filesStr = "";         
        Vector files = new Vector();
        StringTokenizer tokenizer = new StringTokenizer(filesToSend, delimiter);
        while(tokenizer.hasMoreTokens()) {
            String nextFile = tokenizer.nextToken();
            postStr += URLEncoder.encode(nextFile) + delimiter;
            files.addElement(nextFile);
        }

        String baseDir = commonFolder(files);
        String normalizedRoot = engine.getLocalDir();
        // When the common folder lies under the engine's local directory, that local directory is
        // posted as the base instead.
        baseDir = baseDir.startsWith(normalizedRoot) ? normalizedRoot : baseDir;
        postStr += "&baseDir=" + URLEncoder.encode(baseDir);
        postStr += "&totalSize=" + totalSize;

        
        try { 
            
            // A relative postUrl is resolved against the applet's code base, and the field keeps
            // the absolute form for later calls.
            if(!postUrl.startsWith("http://") && !postUrl.startsWith("https://") && !postUrl.startsWith("file://")) {
                postUrl = getCodeBase().toString() + postUrl;
            }

            URL url = new URL(postUrl); 
            System.out.println("Sending filenames to: " + postUrl);
            URLConnection urlConnection = url.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setDefaultUseCaches(false);
            urlConnection.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
            // The body is written as single bytes per character and ends with CRLF.
            DataOutputStream out = new DataOutputStream(urlConnection.getOutputStream());
            out.writeBytes(postStr);
            out.writeBytes("\r\n");
            out.flush();
            out.close();
            
            InputStream input = urlConnection.getInputStream();
            BufferedInputStream in = new BufferedInputStream(input);
            int nextByte = 0;
            StringBuffer response = new StringBuffer();

            // The reply is read to its end, one byte per character, before the connection is
            // optionally closed.
            while((nextByte = in.read()) != -1) {
                response.append((char)nextByte);
            }

            String message = new String(response).trim();
            in.close();

            // The HttpURLConnection cast and disconnect happen only when the engine asks for it
            // after a post.
            if(engine.disconnectAfterPost()) {
                HttpURLConnection httpConn = (HttpURLConnection)urlConnection;
                httpConn.disconnect();
            }            
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }  

    /**
     * Converts a byte count to whole kilobytes, at least 1, so 0 or 500 bytes shows "1KB". Under
     * 1024 KB it prints the KB count with the default DecimalFormat; otherwise it prints megabytes
     * to one decimal, as 1,536,000 bytes = 1500 KB = 1.46 MB, shown "1.5MB".
     */
    public String bytesToKB(long byteCount) {
        String result = "";
        long kb = byteCount / 1024;
        
        if(kb == 0) kb = 1;

        double mb = kb / 1024.0;

        if(mb < 1) {
             result = new DecimalFormat().format(kb) + "KB";
        }          
        else {
             result = new DecimalFormat("#.#").format(mb) + "MB";
        }                 
        return result;        
    }
   
    /**
     * Handles both observed sources. For the transfer: when finished it disconnects, resets the
     * icon, deletes the temporary zip, posts and logs on success, and returns the controls to
     * idle; otherwise it shows progress. For the connection: once it is done it starts the zip or
     * upload of the listed files.
     */
    public void update(Observable obs, Object arg) {
        if(obs == transfer) {
            if(transfer.isFinished()) {                
                statusLabel.setText(getStrings().getProperty("MESSAGE.DISCONNECTING") + "...");
                doDisconnect();     
                securityIcon.setImage(loadImage("/images/nonsecure.gif"));
                // The temporary archive lives in the engine's zip folder under zipFileName and is
                // deleted whether the transfer succeeded or was cancelled.
                if(autoZip)
                    new File(engine.getZipFolder() + engine.getSeparator() + zipFileName).delete(); 
                if(transfer.isCancelled()) {
                   statusLabel.setText(getStrings().getProperty("MESSAGE.TRANSFERCANCELLED"));                      
                }
                else {
                   statusLabel.setText(getStrings().getProperty("MESSAGE.TRANSFERCOMPLETE")); 
                   totalSize = transfer.getTotal();
                   // filesToSend is only computed when a postUrl is set; sendFilenames returns at
                   // once otherwise.
                   if(!postUrl.equals(""))
                       filesToSend = getFiles();
                   sendFilenames();  
                   logTransfer(logText);
                }
                // The field is cleared, so the send button is disabled until new files are chosen.
                fileField.setEditable(true);
                fileField.setText("");
                browseButton.setEnabled(true);
                sendButton.setEnabled(false);
            }
            else {
                // Shows "sent of total" with an optional speed; the speed string is cut one digit
                // after the point rather than rounded, so 12.345 shows "(12.3 KB/s)".
                String info = bytesToKB(transfer.getSent()) + " of " +
                                        bytesToKB(transfer.getTotal());
                double speed = transfer.getSpeed();
                String speedStr = speed + ""; 
                
                if(speedStr.indexOf(".") > -1) {
                    info += "  ("  + speedStr.substring(0, speedStr.indexOf(".") + 2)  + " KB/s)"; 
                }                    
                else if(speed == 0 || speedStr.equals("Infinity") || speedStr.equals("NaN"))  {
                    info += "";
                }
                else {
                    info += "  ("  + speedStr + " KB/s)";                
                }                    
                statusLabel.setText(info);
            }
        }
       
        if(obs == connection && connection.isDone()) {
            System.out.println("Connection established, beginning transfer.");
            
            // The secure icon depends on the configured server string starting with https, not
            // only on protocol 1.
            if(engine.getProtocol() == 1 && engine.getServer().startsWith("https")) {
                securityIcon.setImage(loadImage("/images/secure.gif"));            
                securityIcon.repaint();      
            }
            
            // The file list is read again from the field, so it is whatever the field holds when
            // the connection finishes.
            String files = fileField.getText();            
            if(engine.needsNormalizing()) {
                files = normalizeFiles(files);
            }

            if(!siteName.equals(""))
                engine.sendSite(siteName);
            
            Vector localFiles = new Vector();            
            StringTokenizer tokenizer = new StringTokenizer(files, delimiter);                
            while(tokenizer.hasMoreTokens()) {
                localFiles.addElement(tokenizer.nextToken());
            }
            // The engine changes into the files' common folder only when that folder is not
            // already under its local directory.
            String dir = commonFolder(localFiles);
            if(!dir.startsWith(engine.getLocalDir())) {
                engine.changeDir(dir);
            }
            if(autoZip) {
               try {
                   engine.zip(engine.getZipFolder() + engine.getSeparator() + zipFileName, zipPathInfo, localFiles);
               }
               catch(Exception ex) {
                   ex.printStackTrace();
                   // A zip failure clears the busy dialog and goes to the other-error URL, or
                   // shows a message when none is set.
                   hideBusyDialog();
                   if(!redirectOtherError())
                       showMessageDialog("Error", "Could not create Zip file");
               }
            }                
            else {
                // Renames apply only when the counts match: files a;b with filesetrename x;y map a
                // to x and b to y, while three files with two names get no renames.
                if(renameList.size() == localFiles.size()) {
                    Hashtable renames = new Hashtable();
                    for(int i = 0; i < localFiles.size(); ++i) {
                        renames.put(localFiles.elementAt(i), renameList.elementAt(i));
                    }
                    engine.setRenames(renames);
                }
                engine.upload(localFiles);
            }
             
            // Checked after the zip or upload call; on failure the controls are unlocked and the
            // send button re-enabled for a retry.
            if(connection.hasFailed()) {
                browseButton.setEnabled(true);
                sendButton.setEnabled(true);
                fileField.setEditable(true);
                statusLabel.setText(getStrings().getProperty("MESSAGE.ERROR") + ".");                
            }
        }
    }

    public int getMode() {
        return mode;
    }

    /**
     * The wait cursor and status text are always set; the dialog only appears when showdialogs is
     * on, and hideBusyDialog undoes both.
     */
    public void showBusyDialog(String message) {        
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        if(showDialogs)
            busyDialog = new BusyDialog(getFrame(), loadImage("/images/busy.gif"),
                                              getStrings().getProperty("DIALOG.BUSY.TITLE"), message);
        statusLabel.setText(message);
    }

    /**
     * Same as the other overload, but the dialog gets a cancel button that reports to owner.
     */
    public void showBusyDialog(unlimited.c.a.CancelListener owner, String message) {
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        if(showDialogs) 
           busyDialog = new BusyDialog(owner, getFrame(), loadImage("/images/busy.gif"),
                                       getStrings().getProperty("DIALOG.BUSY.TITLE"), message, true,
                                       getStrings().getProperty("DIALOG.CANCEL"));
        statusLabel.setText(message);
    }

    /**
     * Safe to call with no dialog open, as the zip-error path in update does; the cursor is
     * restored either way.
     */
    public void hideBusyDialog() {
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        if(busyDialog != null) {
           busyDialog.setVisible(false);
           busyDialog.dispose();
           busyDialog = null;
        }
    }  

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUsername(String username) {
        this.user = username;
    }

    public void setServer(String server) {
        this.server = server;
    }

    /**
     * A non-numeric port leaves the current port in place and prints the error.
     */
    public void setPort(String port) {
        try {
           this.port = Integer.parseInt(port);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public String getPassword() {
        return password;
    }

    public String getUsername() {
        return user;
    }

    public String getServer() {
        return server;
    }

    public String getPort() {
        return port + "";
    }    

    public void clearFiles() {
        fileField.setText("");
    }

    public void clearFileFilters() {
        fileDialog.clearFilters();
    }

    public void setFileDialogTitle(String title) {        
        fileDialogTitle = title;
    }

    public void addFileFilter(String filter) {
        fileDialog.addFilter(filter);
    }

    /**
     * Appends one path to the list, ignoring an empty name; on an empty field the result starts
     * with delimiter, which later tokenizing skips.
     */
    public void addFile(String filename) {
        if(filename.compareTo("") == 0) return;
        String filesRet = fileField.getText();
        filesRet += delimiter + filename;
        fileField.setText(filesRet);
        fileField.setCaretPosition(fileField.getText().length());
    }

    public String getLog() {
        return logText;
    }    

    /**
     * Splits the field on delimiter, lets engine.filesToSend produce the list to report, and joins
     * it with a trailing delimiter after each entry, as "a.txt;b.txt;".
     */
    public String getFiles() {
        String tempFiles = fileField.getText();
        Vector arrayFiles = new Vector();
        StringTokenizer tokenizer = new StringTokenizer(tempFiles, delimiter);
        while(tokenizer.hasMoreTokens()) {
            arrayFiles.addElement(tokenizer.nextToken());
        }
        Vector returnedFiles = engine.filesToSend(arrayFiles);
        String filesRet = "";
        for(int i = 0; i < returnedFiles.size(); ++i) {
            String fi = returnedFiles.elementAt(i).toString();
            filesRet += fi + delimiter;
        }
        return filesRet;
    } 

    /**
     * Returns false when no success URL is set, so the caller can fall back. With appendFilesToURL
     * the uploaded names are added as one parameter: callUrl "done.asp" with a.txt and b.txt gives
     * "done.asp?filesTransferred=a.txt;b.txt", using "&" when callUrl already holds a "?"; the
     * trailing delimiter is dropped.
     */
    public boolean redirectSuccess() {
        if(callUrl.equals(""))
            return false;

        String url = callUrl;
        if(appendFilesToUrl) {
            Vector files = ((Engine.Upload)transfer).getNames();
            String filesTransferredParameter = getParameter("filesTransferredParameter", "filesTransferred");
            String parameterStr = filesTransferredParameter + "=";
            String filesRet = callUrl.indexOf("?") != -1 ? "&" + parameterStr : "?" + parameterStr;
            for(int i = 0; i < files.size(); ++i) {
                filesRet += URLEncoder.encode(files.elementAt(i).toString()) + delimiter;
            }
            if(filesRet.endsWith(delimiter)) {
                filesRet = filesRet.substring(0, filesRet.length() - delimiter.length());
            }
            url += filesRet;
        }
        
        return showDocument(url, callUrlTarget);
    }

    /**
     * Like the other redirect methods, returns false when its URL is unset so callers such as
     * uploadFiles and update show a dialog instead.
     */
    public boolean redirectError() {
        if(errorUrl.equals(""))
            return false;

        return showDocument(errorUrl, errorUrlTarget);
    }

    public boolean redirectCancel() {
        if(cancelUrl.equals(""))
            return false;

        return showDocument(cancelUrl, cancelUrlTarget);
    }

    public boolean redirectOtherError() {
        if(otherErrorUrl.equals(""))
            return false;

        return showDocument(otherErrorUrl, otherErrorUrlTarget);
    }

    public boolean redirectFileNotExist() {
        if(notExistUrl.equals(""))
            return false;

        return showDocument(notExistUrl, notExistUrlTarget);
    }

    /**
     * After either chooser closes, the send button follows whether the field holds any text.
     */
    public void browse() {
        if(browseNative) {
            browseNative();
        }
        else {
            browseMulti();
        }
        if(fileField.getText().equals("")) {
             sendButton.setEnabled(false);
        }
        else {
             sendButton.setEnabled(true); 
        }
    }

    /**
     * Opens the shared chooser at localDir and reads the selection once setVisible returns,
     * appending it after a delimiter when the field already has files. The directory is then kept
     * in localDir without a trailing separator, so the next browse starts there, and the chooser's
     * file name is cleared.
     */
    public void browseMulti() {
        try {
           fileDialog.setTitle(fileDialogTitle);           
           fileDialog.setSeparator(delimiter);
           fileDialog.navigate(localDir);                     
           fileDialog.setVisible(true);           
           if(fileDialog.getSelected() != null) {
               if(fileField.getText().equals("")) {
                   fileField.setText(fileDialog.getSelected());
               }
               else {
                   fileField.setText(fileField.getText() + delimiter + fileDialog.getSelected());
               }
           }
           if(useLocalDir) {
               localDir = fileDialog.getDirectoryPath();
               if(localDir.endsWith(engine.getSeparator())) {
                   localDir = localDir.substring(0, localDir.length() - 1);
               }
           }
           fileDialog.setFileName("");           
           fileField.setCaretPosition(fileField.getText().length());
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the platform AWT file dialog, starting in the engine's place path 2 rather than
     * localDir and centred over the applet's frame. A chosen file is appended as directory plus
     * name, and the directory is kept in localDir like in browseMulti.
     */
    public void browseNative() {
        try {
            FileDialog fileChooser = new FileDialog(getFrame(),
                                                    getStrings().getProperty("FILEDIALOG.TITLE"),
                                                    FileDialog.LOAD);
            
            fileChooser.setDirectory(engine.getPlacePath(2));            
            fileChooser.setLocation(getFrame().getLocation().x + (getFrame().getSize().width / 2 - fileChooser.getSize().width / 2),
                                getFrame().getLocation().y + (getFrame().getSize().height / 2 - fileChooser.getSize().height / 2));
            fileChooser.setVisible(true);
            
            if(fileChooser.getFile() != null) {
                if(fileField.getText().equals("")) {
                    fileField.setText(fileChooser.getDirectory() + fileChooser.getFile());
                }
                else {
                    fileField.setText(fileField.getText() + delimiter + fileChooser.getDirectory() + fileChooser.getFile());
                }
            }
            if(useLocalDir) {
                localDir = fileChooser.getDirectory();
                if(localDir.endsWith(engine.getSeparator())) {
                   localDir = localDir.substring(0, localDir.length() - 1);                
                }
            }
            fileChooser.setFile("");
            fileField.setCaretPosition(fileField.getText().length());
        }
        catch(Exception e) {
            e.printStackTrace();            
        }
    }
   
    /**
     * Script entry point; passing false means it is refused unless licensed.
     */
    public void upload() {
        uploadFiles(false);
    }

    /**
     * The parameter shadows the allowed field. The list is normalized when the engine requires it,
     * then verified; a missing file goes to the not-exist URL or a dialog. A connection is only
     * started when none is open, and the transfer itself begins in update.
     */
    protected void uploadFiles(boolean allowed) {
        if(!licensed && !allowed) {
            System.out.println("Uploading with the script interface " +
                        "is only available in the licensed version.");
            return;
        }

        String files = fileField.getText();
        if(engine.needsNormalizing()) {
            files = normalizeFiles(files);
        }
    
        if(files.length() == 0 || !verifyFiles(files)) {              
             if(!redirectFileNotExist()) {
                 showMessageDialog(getStrings().getProperty("DIALOG.ERROR.TITLE"),
                                   getStrings().getProperty("DIALOG.ERROR.FILENOTEXIST") + ".");
             }
        }
        else if(!engine.isConnected()) {
            doConnect();
        }
    }

    /**
     * Only exact lowercase "true" enables zipping.
     */
    public void setZip(String zipArg) {
        if(zipArg.equals("true"))
            autoZip = true;
        else
            autoZip = false;
    }

    public void setZipFileName(String zipFileName) {
        this.zipFileName = zipFileName;
    }

    /**
     * Only exact lowercase "false" disables passive mode; anything else enables it.
     */
    public void setPassive(String passive) {      
        if(passive.equals("false"))
            this.passive = false;
        else
            this.passive = true;
    }   
   
    public void setCallURLAfterTransfer(String url, String target) {
        callUrl = url;
        callUrlTarget = target;
    }
    
    public void setCallURLAfterTransfer(String url) {
        callUrl = url;
        callUrlTarget = "_self";
    }
   
    /**
     * Also moves the shared chooser to the new directory at once.
     */
    public void setLocalDir(String dir) {
        this.localDir = dir;
        fileDialog.navigate(this.localDir);
    }

    /**
     * Stored only; it reaches the engine at the next doConnect.
     */
    public void setRemoteDir(String dir) {
        this.remoteDir = dir;
    }

    public void setCreateDirectoryOnStartup(String dir) {
        engine.setCreateDir(dir);
    }

    public boolean showConfirm(String caption, String message) {
        return Dialogs.confirm(this, caption, message);
    }

    /**
     * Returns 0 without asking in auto mode and 3 when resume is disabled; otherwise it returns
     * the user's answer from the resume dialog.
     */
    public int showConfirmResume(String caption, String message) {
        int resp = 0;

        if(autoResume) {            
            resp = 0;
        }
        else if(resumeDisabled) {
            resp = 3;
        } 
        else {  
            resp = Dialogs.askResume(this, caption, message);
        }            
        return resp;
    }

        /**
         * Returns 0 without asking unless confirmOverwrite is on.
         */
        public int showConfirmMultiple(String caption, String message) {
        int resp = 0;
        if(confirmOverwrite)
            resp = Dialogs.askOverwrite(this, caption, message);
        return resp;
    }  

    public void showMessageDialog(String caption, String message) {
        // statusLabel is null when init returned before jbInit, as on the rejection path in start.
        if(statusLabel != null) statusLabel.setText(message);
        if(showDialogs)
            Dialogs.showMessage(this, caption, message);
    }

    /**
     * Must register the transfer before its notifications matter, since update recognises it only
     * through this field.
     */
    public void showProgressDialog(Engine.Transfer transfer) {
         if(showDialogs)
             new unlimited.d.ProgressDialog(transfer, this, getFrame(), progressWidth).setVisible(true);
         
        statusLabel.setText(getStrings().getProperty("MESSAGE.TRANSFERRING") + "...");
        this.transfer = transfer;
        transfer.addObserver(this);
    }

    public void mouseEntered(MouseEvent e) {
        getAppletContext().showStatus(statusText);
    }

    public void mouseExited(MouseEvent e) {
        getAppletContext().showStatus(statusText);
    }

    public void mousePressed(MouseEvent e) {}

    public void mouseReleased(MouseEvent e) {}

    public void mouseClicked(MouseEvent e) {}

    public String getIRemoteDir() { return ""; }

    public void setRemoteServer(String name) {}

    /**
     * Each message is appended to logText without a separator; the text is passed to logTransfer
     * after a completed transfer and returned by getLog.
     */
    public void display(String s) {
        if(debug) System.out.println(s);
        logText += s;
    }

    public void display(Throwable t) {
        t.printStackTrace();
    }

    public void keyPressed(KeyEvent e) {}

    /**
     * Trims before testing, so a field holding only spaces keeps the send button disabled.
     */
    public void keyReleased(KeyEvent e) {
        if(fileField.getText().trim().equals("")) {
             sendButton.setEnabled(false);
        }
        else {
             sendButton.setEnabled(true);
        }
    }

    public void keyTyped(KeyEvent e) {}
}

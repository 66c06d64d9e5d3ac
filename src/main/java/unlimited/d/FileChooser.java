/*
 * Modal dialog for picking local files, driven by an Engine that lists, filters, sorts and moves
 * through local folders, and a FileListCanvas that shows the entries. The constructor reads labels
 * from the applet's string table and builds the layout. After that, actions in the list, the path
 * field, the root chooser, the up button and the filter chooser each call the Engine and then
 * redraw the path and the list. Results collect in selected: choosing a file or changing the list
 * selection sets it, and Cancel or closing the window sets it to null. Every way out hides the
 * dialog, so a caller blocked on the modal show can then read getSelected.
 */
package unlimited.d;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class FileChooser extends Dialog
  implements ActionListener, ItemListener, WindowListener, MouseListener
{

  public FileChooser(unlimited.ftp.BaseApplet parent, unlimited.ftp.Engine controller)
  {
    // The owner is a new Frame that is never shown, not a window of the applet.
    super(new Frame());
    this.parent = null;
    this.controller = null;
    pathField = null;
    fileNameField = new TextField();
    upButton = null;
    filterChoice = new Choice();
    selected = null;
    filters = new Vector();
    flag = false;
    multiple = false;
    separator = ";";
    properties = null;
    // controller, parent and properties must all be set before buildUi, which reads all three.
    // fileNameField and filterChoice are created above because buildUi only places them.
    this.controller = controller;
    this.parent = parent;
    properties = parent.getStrings();
    openButton = new Button(properties.getProperty("DIALOG.OPEN"));
    cancelButton = new Button(properties.getProperty("DIALOG.CANCEL"));
    System.out.println(properties.toString());
    buildUi();
  }

  public int getFilterCount()
  {
    return filters.size();
  }

  public void clearFilters()
  {
    filters.removeAllElements();
    controller.setFilter(new Vector());
    filterChoice.removeAll();
  }

  /**
   * Parses a label such as "Text (*.txt,*.log)" into a FileFilter named "Text" with extensions
   * "txt" and "log". Each token between "(", "," and ")" loses its first two characters.
   */
  public void addFilter(String filter)
  {
    // The filter must contain "(" preceded by at least one character. The character just before
    // "(" is dropped along with the parentheses.
    String name = filter.substring(0, filter.indexOf("(") - 1).trim();
    unlimited.e.FileFilter fileFilter = new unlimited.e.FileFilter(name);
    String extensionList = filter.substring(filter.indexOf("("), filter.length());
    StringTokenizer tokenizer = new StringTokenizer(extensionList, "(),");
    do
    {
      if(!tokenizer.hasMoreTokens())
        break;
      String token = tokenizer.nextToken();
      fileFilter.addExtension(token.substring(2, token.length()).trim());
    } while(true);
    filters.addElement(fileFilter);
    // Once the chooser is refilled, its selection is the first item, so the next line applies the
    // first filter's extensions, not the one just added.
    filterChoice.removeAll();
    for(int i = 0; i < filters.size(); i++)
      filterChoice.add(filters.elementAt(i).toString());

    controller.setFilter(((unlimited.e.FileFilter)filters.elementAt(filterChoice.getSelectedIndex())).getExtensions());
    // The list is reloaded so that it shows the newly applied filter.
    fileList.setEntries(controller.listLocalDir());
  }

  /**
   * Lays out the list pane in the centre and a path row on top: the root chooser, the stretching
   * path field and the up button. The bottom row holds the file name, the filter chooser and
   * Open/Cancel, and empty panels form the margins. This dialog listens to each control.
   */
  void buildUi()
  {
    setLayout(new BorderLayout());
    // Being modal, showing the dialog blocks the caller until one of the handlers calls
    // setVisible(false).
    setModal(true);
    addWindowListener(this);
    Panel panel = new Panel(new BorderLayout(5, 5));
    filterChoice.addItemListener(this);
    cancelButton.addActionListener(this);
    openButton.addActionListener(this);
    pathField = new TextField(12);
    pathField.setBackground(Color.white);
    pathField.addActionListener(this);
    pathField.setText(controller.getLocalDir());
    fileList = new FileListCanvas();
    fileList.setFolderIcon(parent.loadImage("/images/folder.gif"));
    fileList.setFileIcon(parent.loadImage("/images/file.gif"));
    fileList.setOpenFolderIcon(parent.loadImage("/images/folderopen.gif"));
    fileList.setComputerIcon(parent.loadImage("/images/computer.gif"));
    if(controller.isMac())
      fileList.setComputerIcon(parent.loadImage("/images/finder.gif"));
    else
      fileList.setComputerIcon(parent.loadImage("/images/computer.gif"));
    fileList.setVolumeIcon(parent.loadImage("/images/volume.gif"));
    fileList.setDesktopIcon(parent.loadImage("/images/desktop.gif"));
    fileList.setMyDocumentsIcon(parent.loadImage("/images/mydocs.gif"));
    fileList.setHomeIcon(parent.loadImage("/images/home.gif"));
    fileList.setFloppyIcon(parent.loadImage("/images/floppy.gif"));
    fileList.setLabels(properties);
    if(controller.isMac())
      fileList.setTopLabel(properties.getProperty("LABEL.FINDER"));
    else
      fileList.setTopLabel(properties.getProperty("LABEL.MYCOMPUTER"));
    fileList.setSeparator(controller.getSeparator());
    fileList.setHideTitles(false);
    FileListPane fileListPane = new FileListPane();
    fileListPane.setBackground(Color.white);
    fileListPane.setList((Component)fileList);
    ((FileListCanvas)fileList).setPane(fileListPane);
    panel.add(fileListPane, "Center");
    fileList.addActionListener(this);
    fileList.addItemListener(this);
    fileList.setEntries(controller.listLocalDir());
    fileList.setMultiple(multiple);
    Panel pathRow = new Panel(new BorderLayout());
    rootChoice = new Choice();
    // rootChoice is always created, so the select calls in refresh and actionPerformed never meet
    // null. It is filled and added to the row only for a backslash separator or a Mac.
    if(controller.getSeparator().equals("\\") || controller.isMac())
    {
      String roots[] = controller.getRoots();
      for(int i = 0; i < roots.length; i++)
        rootChoice.add(roots[i]);

      // Preselects the root whose text matches the current path.
      rootChoice.select(pathField.getText());
      rootChoice.addItemListener(this);
      pathRow.add(rootChoice, "West");
    }
    GridBagConstraints constraints = new GridBagConstraints();
    // With weightx 1 the field stretches across the row.
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.weightx = 1.0D;
    Panel pathPanel = new Panel(new GridBagLayout());
    pathPanel.add(pathField, constraints);
    pathRow.add(pathPanel, "Center");
    upButton = new ImageButton(parent.loadImage("/images/cdup.gif"));
    upButton.addMouseListener(this);
    Panel upPanel = new Panel(new FlowLayout(FlowLayout.CENTER));
    upPanel.add(upButton);
    pathRow.add(upPanel, "East");
    Panel bottomRow = new Panel(new BorderLayout(10, 10));
    Panel labelColumn = new Panel(new GridLayout(2, 1, 2, 2));
    Panel fieldColumn = new Panel(new GridLayout(2, 1, 2, 2));
    Panel buttonColumn = new Panel(new GridLayout(2, 1, 2, 5));
    labelColumn.add(new Label(properties.getProperty("FILEDIALOG.FILENAME") + ":"));
    labelColumn.add(new Label(properties.getProperty("FILEDIALOG.FILETYPE") + ":"));
    Panel fileNamePanel = new Panel(new GridBagLayout());
    // The same constraints object is reused, so the file name field also stretches across its
    // cell.
    fileNamePanel.add(fileNameField, constraints);
    fieldColumn.add(fileNamePanel);
    fieldColumn.add(filterChoice);
    buttonColumn.add(openButton);
    buttonColumn.add(cancelButton);
    bottomRow.add(labelColumn, "West");
    bottomRow.add(fieldColumn, "Center");
    bottomRow.add(buttonColumn, "East");
    panel.add(pathRow, "North");
    panel.add(bottomRow, "South");
    add(panel, "Center");
    add(new Panel(), "North");
    add(new Panel(), "East");
    add(new Panel(), "West");
    add(new Panel(), "South");
    setSize(400, 400);
    // Centres the 400x400 dialog: on a 1920x1080 screen it is placed at (760,340).
    setLocation(parent.getToolkit().getScreenSize().width / 2 - getSize().width / 2, parent.getToolkit().getScreenSize().height / 2 - getSize().height / 2);
  }

  public void actionPerformed(ActionEvent event)
  {
    // Order matters: the named places come first, then the sort commands, then absolute paths,
    // then entries ending in getSeparator(), and anything else counts as a file.
    if(event.getSource() == fileList)
    {
      // The sort branches below test the action command, not this entry.
      String entry = fileList.getEntry(fileList.getSelectedIndex());
      if(entry.equals("DESKTOP"))
      {
        // goTo codes used in this class: 0 is desktop, 1 home, 2 root and 3 my documents.
        controller.goTo(0);
        if(controller.hasDriveLetters() || controller.isMac())
          rootChoice.select(controller.getRoot());
        refresh();
      } else
      if(entry.equals("MYDOCS"))
      {
        controller.goTo(3);
        if(controller.hasDriveLetters() || controller.isMac())
          rootChoice.select(controller.getRoot());
        refresh();
      } else
      if(entry.equals("HOME"))
      {
        controller.goTo(1);
        if(controller.hasDriveLetters() || controller.isMac())
          rootChoice.select(controller.getRoot());
        refresh();
      } else
      if(event.getActionCommand().equals("NAME"))
      {
        // Sort codes: 0 is name, 1 size and 2 date.
        controller.setSort(0);
        refresh();
      } else
      if(event.getActionCommand().equals("DATE"))
      {
        controller.setSort(2);
        refresh();
      } else
      if(event.getActionCommand().equals("SIZE"))
      {
        controller.setSort(1);
        refresh();
      } else
      if(entry.startsWith(controller.getSeparator()))
      {
        // An entry starting with the path separator is passed to changeDir as a full path.
        controller.changeDir(entry);
        refresh();
      } else
      if(entry.endsWith(controller.getSeparator()))
      {
        // With getSeparator() as "/", getLocalDir() as "/home/" and entry "docs/", the target is
        // "/home/docs".
        entry = entry.substring(0, entry.length() - 1);
        // The trailing separator is removed from the directory so that joining does not give
        // "/home//docs".
        String dir = controller.getLocalDir();
        if(dir.endsWith(controller.getSeparator()))
          dir = dir.substring(0, dir.length() - 1);
        controller.changeDir(dir + controller.getSeparator() + entry);
        refresh();
      } else
      {
        // A plain entry is a file. Its full path becomes the result and hiding the dialog releases
        // the modal caller.
        selected = getDirectoryPath() + entry;
        setVisible(false);
      }
    }
    // Enter in the path field: if changeDir fails, the field is reset to the current folder.
    if(event.getSource() == pathField)
      if(controller.changeDir(pathField.getText()))
        refresh();
      else
        pathField.setText(controller.getLocalDir());
    // Open leaves selected as the last list selection or file choice set it, which is null if none
    // was made.
    if(event.getSource() == openButton)
      setVisible(false);
    if(event.getSource() == cancelButton)
    {
      selected = null;
      setVisible(false);
    }
  }

  /**
   * Re-lists the folder with the Engine's current filter and sort, then brings the path text, the
   * root chooser and the list in line with it.
   */
  public void refresh()
  {
    Vector entries = controller.listLocalDir();
    pathField.setText(controller.getLocalDir());
    if(controller.hasDriveLetters() || controller.isMac())
      rootChoice.select(controller.getRoot());
    fileList.setEntries(entries);
    // Re-lays out the dialog after the list contents change.
    validate();
  }

  /**
   * Reacts to three sources: the root chooser, the file list's selection, and the filter chooser.
   */
  public void itemStateChanged(ItemEvent event)
  {
    if(event.getItemSelectable() == rootChoice)
    {
      String root = rootChoice.getSelectedItem();
      if(controller.changeRoot(root))
      {
        refresh();
        pathField.setText(controller.getLocalDir());
      }
    }
    if(event.getSource() == fileList)
    {
      // With separator ";" and folder "/home", entries "a.txt" and "b.txt" build
      // ";/home/a.txt;/home/b.txt". The leading ";" is then removed.
      Vector entries = fileList.getSelectedEntries();
      String selection = "";
      for(int j = 0; j < entries.size(); j++)
      {
        String entry = entries.elementAt(j).toString();
        // Entries not starting with "/" or "\\" are made full by prefixing the folder. For the
        // others, one leading backslash is removed and the rest is kept as is.
        if(!entry.startsWith("/") && !entry.startsWith("\\"))
          selection = selection + separator + getDirectoryPath() + entry;
        else
        {
          if(entry.startsWith("\\"))
            entry = entry.substring(1);
          selection = selection + separator + entry;
        }
      }

      // Drops the leading separator; with nothing chosen the result is "".
      if(selection.startsWith(separator))
        selection = selection.substring(separator.length());
      // The field and selected receive the same joined string.
      fileNameField.setText(selection);
      selected = selection;
    }
    if(event.getSource() == filterChoice)
    {
      // Chooser indexes line up with the filters vector because addFilter fills both in the same
      // order.
      controller.setFilter(((unlimited.e.FileFilter)filters.elementAt(filterChoice.getSelectedIndex())).getExtensions());
      fileList.setEntries(controller.listLocalDir());
      validate();
    }
  }

  /**
   * Returns null after Cancel, after closing the window, or before any choice. After a multiple
   * selection it holds several paths joined by getSeparator().
   */
  public String getSelected()
  {
    return selected;
  }

  public void setFileName(String name)
  {
    // Only the field text changes, and selected stays as it was.
    fileNameField.setText(name);
  }

  /**
   * "/home" becomes "/home/", while "/home/" is returned unchanged.
   */
  public String getDirectoryPath()
  {
    String path = controller.getLocalDir();
    if(!path.endsWith(controller.getSeparator()))
      path = path + controller.getSeparator();
    return path;
  }

  public void navigate(String dir)
  {
    // "HOME", "DESKTOP" and "ROOT" map to goTo codes, and any other string is passed to changeDir
    // as a path.
    if(dir.equals("HOME"))
      controller.goTo(1);
    else
    if(dir.equals("DESKTOP"))
      controller.goTo(0);
    else
    if(dir.equals("ROOT"))
      controller.goTo(2);
    else
      controller.changeDir(dir);
    // Runs even when changeDir fails, so the path field then shows the folder the Engine is still
    // in.
    refresh();
  }

  public void windowActivated(WindowEvent event)
  {
  }

  public void windowClosed(WindowEvent event)
  {
  }

  public void windowClosing(WindowEvent event)
  {
    // Closing the window is a Cancel: it clears the result.
    selected = null;
    setVisible(false);
  }

  public void windowDeactivated(WindowEvent event)
  {
  }

  public void windowDeiconified(WindowEvent event)
  {
  }

  public void windowIconified(WindowEvent event)
  {
  }

  public void windowOpened(WindowEvent event)
  {
  }

  public void mouseExited(MouseEvent event)
  {
    // The up button shows a hand cursor while hovered, and this resets it to the default cursor.
    if(event.getSource() == upButton)
      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
  }

  public void mousePressed(MouseEvent event)
  {
    // Goes up on press, not click, and refreshes so the field and file list match the new folder.
    if(event.getSource() == upButton)
    {
      controller.goUp();
      refresh();
    }
  }

  public void mouseReleased(MouseEvent event)
  {
  }

  public void mouseClicked(MouseEvent event)
  {
  }

  public void mouseEntered(MouseEvent event)
  {
    if(event.getSource() == upButton)
      setCursor(new Cursor(Cursor.HAND_CURSOR));
  }

  public void setMultiple(boolean multiple)
  {
    this.multiple = multiple;
    // Keeps the file list's selection mode in step with this flag.
    fileList.setMultiple(multiple);
  }

  public boolean isMultiple()
  {
    return multiple;
  }

  /**
   * Joins multiple selected paths; it is separate from the Engine's path separator.
   */
  public void setSeparator(String separator)
  {
    this.separator = separator;
  }

  public String getSeparator()
  {
    return separator;
  }

  unlimited.ftp.BaseApplet parent;
  unlimited.ftp.Engine controller;
  /**
   * Declared as FileList but assigned a FileListCanvas in buildUi, which the setPane cast relies
   * on.
   */
  private FileList fileList;
  private TextField pathField;
  private Choice rootChoice;
  private TextField fileNameField;
  private Button openButton;
  private Button cancelButton;
  private Choice filterChoice;
  Canvas upButton;
  /**
   * The dialog's result, either one path or several joined by separator, and null for Cancel.
   */
  private String selected;
  /**
   * FileFilter objects, in the same order as the filterChoice items.
   */
  private Vector filters;
  boolean flag;
  private boolean multiple;
  private String separator;
  Properties properties;
}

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

/**
 * Modal file dialog; the caller reads getSelected() once the dialog hides, and gets null after
 * Cancel.
 */
public class FileChooser extends Dialog
  implements ActionListener, ItemListener, WindowListener, MouseListener
{

  public FileChooser(unlimited.ftp.BaseApplet parent, unlimited.ftp.Engine controller1)
  {
    super(new Frame());
    this.parent = null;
    controller = null;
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
    controller = controller1;
    this.parent = parent;
    // Button labels come from these properties, so this must run before the buttons are created.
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

  public void addFilter(String s)
  {
    // Expects "Name (t1,t2)": the name is the text before "(" minus one character and trimmed, and
    // each token loses its first two characters, so "Text (*.txt,*.log)" yields "txt" and "log".
    String s1 = s.substring(0, s.indexOf("(") - 1).trim();
    unlimited.e.FileFilter a1 = new unlimited.e.FileFilter(s1);
    String s2 = s.substring(s.indexOf("("), s.length());
    StringTokenizer stringtokenizer = new StringTokenizer(s2, "(),");
    do
    {
      // A token shorter than two characters makes substring throw, and a missing "(" throws before
      // the loop.
      if(!stringtokenizer.hasMoreTokens())
        break;
      String s3 = stringtokenizer.nextToken();
      a1.addExtension(s3.substring(2, s3.length()).trim());
    } while(true);
    filters.addElement(a1);
    // The choice is rebuilt in the same order as filters, so a selected index is also a filters
    // index.
    filterChoice.removeAll();
    for(int i = 0; i < filters.size(); i++)
      filterChoice.add(filters.elementAt(i).toString());

    // After the rebuild the choice selects its first item, so adding a filter always applies the
    // first filter.
    controller.setFilter(((unlimited.e.FileFilter)filters.elementAt(filterChoice.getSelectedIndex())).getExtensions());
    tree.setEntries(controller.listLocalDir());
  }

  void buildUi()
  {
    setLayout(new BorderLayout());
    // Modal, so setVisible(true) blocks the caller until one of the handlers below hides the
    // dialog.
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
    tree = new FileListCanvas();
    tree.setFolderIcon(parent.loadImage("/images/folder.gif"));
    tree.setFileIcon(parent.loadImage("/images/file.gif"));
    tree.setOpenFolderIcon(parent.loadImage("/images/folderopen.gif"));
    tree.setComputerIcon(parent.loadImage("/images/computer.gif"));
    if(controller.isMac())
      tree.setComputerIcon(parent.loadImage("/images/finder.gif"));
    else
      tree.setComputerIcon(parent.loadImage("/images/computer.gif"));
    tree.setVolumeIcon(parent.loadImage("/images/volume.gif"));
    tree.setDesktopIcon(parent.loadImage("/images/desktop.gif"));
    tree.setMyDocumentsIcon(parent.loadImage("/images/mydocs.gif"));
    tree.setHomeIcon(parent.loadImage("/images/home.gif"));
    tree.setFloppyIcon(parent.loadImage("/images/floppy.gif"));
    tree.setLabels(properties);
    if(controller.isMac())
      tree.setTopLabel(properties.getProperty("LABEL.FINDER"));
    else
      tree.setTopLabel(properties.getProperty("LABEL.MYCOMPUTER"));
    tree.setSeparator(controller.getSeparator());
    tree.setHideTitles(false);
    FileListPane treePane = new FileListPane();
    treePane.setBackground(Color.white);
    treePane.setList((Component)tree);
    ((FileListCanvas)tree).setPane(treePane);
    panel.add(treePane, "Center");
    tree.addActionListener(this);
    tree.addItemListener(this);
    tree.setEntries(controller.listLocalDir());
    tree.setMultiple(multiple);
    Panel panel1 = new Panel(new BorderLayout());
    rootChoice = new Choice();
    // rootChoice is only filled and shown under this condition; elsewhere it stays empty and off
    // screen.
    if(controller.getSeparator().equals("\\") || controller.isMac())
    {
      String as[] = controller.getRoots();
      for(int i = 0; i < as.length; i++)
        rootChoice.add(as[i]);

      // Choice.select leaves the selection unchanged when no item matches the path text.
      rootChoice.select(pathField.getText());
      rootChoice.addItemListener(this);
      panel1.add(rootChoice, "West");
    }
    GridBagConstraints gridbagconstraints = new GridBagConstraints();
    // 2 is GridBagConstraints.HORIZONTAL; with weightx 1 the field stretches across the row.
    gridbagconstraints.fill = 2;
    gridbagconstraints.weightx = 1.0D;
    Panel panel2 = new Panel(new GridBagLayout());
    panel2.add(pathField, gridbagconstraints);
    panel1.add(panel2, "Center");
    upButton = new ImageButton(parent.loadImage("/images/cdup.gif"));
    upButton.addMouseListener(this);
    // 1 is FlowLayout.CENTER.
    Panel panel3 = new Panel(new FlowLayout(1));
    panel3.add(upButton);
    panel1.add(panel3, "East");
    Panel panel4 = new Panel(new BorderLayout(10, 10));
    Panel panel5 = new Panel(new GridLayout(2, 1, 2, 2));
    Panel panel6 = new Panel(new GridLayout(2, 1, 2, 2));
    Panel panel7 = new Panel(new GridLayout(2, 1, 2, 5));
    panel5.add(new Label((new StringBuffer()).append(properties.getProperty("FILEDIALOG.FILENAME")).append(":").toString()));
    panel5.add(new Label((new StringBuffer()).append(properties.getProperty("FILEDIALOG.FILETYPE")).append(":").toString()));
    Panel panel8 = new Panel(new GridBagLayout());
    panel8.add(fileNameField, gridbagconstraints);
    panel6.add(panel8);
    panel6.add(filterChoice);
    panel7.add(openButton);
    panel7.add(cancelButton);
    panel4.add(panel5, "West");
    panel4.add(panel6, "Center");
    panel4.add(panel7, "East");
    panel.add(panel1, "North");
    panel.add(panel4, "South");
    add(panel, "Center");
    add(new Panel(), "North");
    add(new Panel(), "East");
    add(new Panel(), "West");
    add(new Panel(), "South");
    setSize(400, 400);
    int j = 0;
    int k = 0;
    // Centers the dialog on screen; a 1024x768 screen places the 400x400 dialog at (312,184).
    setLocation(parent.getToolkit().getScreenSize().width / 2 - getSize().width / 2, parent.getToolkit().getScreenSize().height / 2 - getSize().height / 2);
  }

  public void actionPerformed(ActionEvent actionevent)
  {
    // Order matters: the named places come first, then the sort commands, then absolute paths,
    // then entries ending in getSeparator(), and anything else counts as a file.
    if(actionevent.getSource() == tree)
    {
      String s = tree.getEntry(tree.getSelectedIndex());
      if(s.equals("DESKTOP"))
      {
        controller.goTo(0);
        if(controller.hasDriveLetters() || controller.isMac())
          rootChoice.select(controller.getRoot());
        refresh();
      } else
      if(s.equals("MYDOCS"))
      {
        controller.goTo(3);
        if(controller.hasDriveLetters() || controller.isMac())
          rootChoice.select(controller.getRoot());
        refresh();
      } else
      if(s.equals("HOME"))
      {
        controller.goTo(1);
        if(controller.hasDriveLetters() || controller.isMac())
          rootChoice.select(controller.getRoot());
        refresh();
      } else
      if(actionevent.getActionCommand().equals("NAME"))
      {
        controller.setSort(0);
        refresh();
      } else
      if(actionevent.getActionCommand().equals("DATE"))
      {
        controller.setSort(2);
        refresh();
      } else
      if(actionevent.getActionCommand().equals("SIZE"))
      {
        controller.setSort(1);
        refresh();
      } else
      if(s.startsWith(controller.getSeparator()))
      {
        controller.changeDir(s);
        refresh();
      } else
      if(s.endsWith(controller.getSeparator()))
      {
        // With getSeparator() as "/", getLocalDir() as "/home/" and entry "docs/", the target is
        // "/home/docs".
        s = s.substring(0, s.length() - 1);
        String s1 = controller.getLocalDir();
        if(s1.endsWith(controller.getSeparator()))
          s1 = s1.substring(0, s1.length() - 1);
        controller.changeDir((new StringBuffer()).append(s1).append(controller.getSeparator()).append(s).toString());
        refresh();
      } else
      {
        // A file entry becomes the full selection, and hiding the dialog ends the modal wait.
        selected = (new StringBuffer()).append(getDirectoryPath()).append(s).toString();
        setVisible(false);
      }
    }
    if(actionevent.getSource() == pathField)
      if(controller.changeDir(pathField.getText()))
        refresh();
      else
        pathField.setText(controller.getLocalDir());
    // Open keeps whatever selected already holds, which is null if nothing was chosen.
    if(actionevent.getSource() == openButton)
      setVisible(false);
    if(actionevent.getSource() == cancelButton)
    {
      // Cancel clears the result, so getSelected() returns null.
      selected = null;
      setVisible(false);
    }
  }

  public void refresh()
  {
    Vector vector = controller.listLocalDir();
    pathField.setText(controller.getLocalDir());
    if(controller.hasDriveLetters() || controller.isMac())
      rootChoice.select(controller.getRoot());
    tree.setEntries(vector);
    validate();
  }

  public void itemStateChanged(ItemEvent itemevent)
  {
    if(itemevent.getItemSelectable() == rootChoice)
    {
      String s = rootChoice.getSelectedItem();
      if(controller.changeRoot(s))
      {
        refresh();
        pathField.setText(controller.getLocalDir());
      }
    }
    if(itemevent.getSource() == tree)
    {
      Vector vector = tree.getSelectedEntries();
      String s1 = "";
      // Joins the chosen entries with the separator; a relative name gets the directory prefix and
      // one leading backslash is dropped, e.g. "a.txt" and "\x" under "/home/" give
      // "/home/a.txt;x".
      for(int j = 0; j < vector.size(); j++)
      {
        String s2 = vector.elementAt(j).toString();
        if(!s2.startsWith("/") && !s2.startsWith("\\"))
          s1 = (new StringBuffer()).append(s1).append(separator).append(getDirectoryPath()).append(s2).toString();
        else
        {
          if(s2.startsWith("\\"))
            s2 = s2.substring(1);
          s1 = (new StringBuffer()).append(s1).append(separator).append(s2).toString();
        }
      }

      // Drops the leading separator; with nothing chosen the result is "".
      if(s1.startsWith(separator))
        s1 = s1.substring(separator.length());
      fileNameField.setText(s1);
      selected = s1;
    }
    if(itemevent.getSource() == filterChoice)
    {
      // Same index lookup as in addFilter, so it relies on filters and the choice sharing their
      // order.
      controller.setFilter(((unlimited.e.FileFilter)filters.elementAt(filterChoice.getSelectedIndex())).getExtensions());
      tree.setEntries(controller.listLocalDir());
      validate();
    }
  }

  public String getSelected()
  {
    return selected;
  }

  public void setFileName(String s)
  {
    fileNameField.setText(s);
  }

  public String getDirectoryPath()
  {
    String s = controller.getLocalDir();
    if(!s.endsWith(controller.getSeparator()))
      s = (new StringBuffer()).append(s).append(controller.getSeparator()).toString();
    return s;
  }

  public void navigate(String s)
  {
    // "HOME", "DESKTOP" and "ROOT" map to goTo codes, and any other string is passed to changeDir
    // as a path.
    if(s.equals("HOME"))
      controller.goTo(1);
    else
    if(s.equals("DESKTOP"))
      controller.goTo(0);
    else
    if(s.equals("ROOT"))
      controller.goTo(2);
    else
      controller.changeDir(s);
    refresh();
  }

  public void windowActivated(WindowEvent windowevent)
  {
  }

  public void windowClosed(WindowEvent windowevent)
  {
  }

  public void windowClosing(WindowEvent windowevent)
  {
    // Closing the window is a Cancel: it clears the result.
    selected = null;
    setVisible(false);
  }

  public void windowDeactivated(WindowEvent windowevent)
  {
  }

  public void windowDeiconified(WindowEvent windowevent)
  {
  }

  public void windowIconified(WindowEvent windowevent)
  {
  }

  public void windowOpened(WindowEvent windowevent)
  {
  }

  public void mouseExited(MouseEvent mouseevent)
  {
    String s = mouseevent.getSource().toString();
    if(mouseevent.getSource() == upButton)
      setCursor(new Cursor(0));
  }

  public void mousePressed(MouseEvent mouseevent)
  {
    // Goes up on press, not click, and refreshes so the field and tree match the new folder.
    if(mouseevent.getSource() == upButton)
    {
      controller.goUp();
      refresh();
    }
  }

  public void mouseReleased(MouseEvent mouseevent)
  {
  }

  public void mouseClicked(MouseEvent mouseevent)
  {
  }

  public void mouseEntered(MouseEvent mouseevent)
  {
    if(mouseevent.getSource() == upButton)
      setCursor(new Cursor(12));
  }

  public void setMultiple(boolean flag1)
  {
    multiple = flag1;
    // Keeps the tree's selection mode in step with this flag.
    tree.setMultiple(flag1);
  }

  public boolean isMultiple()
  {
    return multiple;
  }

  public void setSeparator(String s)
  {
    separator = s;
  }

  public String getSeparator()
  {
    return separator;
  }

  unlimited.ftp.BaseApplet parent;
  unlimited.ftp.Engine controller;
  private FileList tree;
  private TextField pathField;
  private Choice rootChoice;
  private TextField fileNameField;
  private Button openButton;
  private Button cancelButton;
  private Choice filterChoice;
  Canvas upButton;
  private String selected;
  private Vector filters;
  boolean flag;
  private boolean multiple;
  private String separator;
  Properties properties;
}

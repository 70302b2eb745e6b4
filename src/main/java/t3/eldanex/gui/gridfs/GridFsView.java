package t3.eldanex.gui.gridfs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import com.mongodb.MongoException;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.gridfs.GridFSBucket;
import com.mongodb.client.gridfs.GridFSBuckets;
import com.mongodb.client.gridfs.GridFSFindIterable;
import com.mongodb.client.gridfs.model.GridFSFile;
import com.mongodb.client.model.Sorts;

import app.utils.connman.OpenConnection;
import t3.utils.gridfs.GridFsSortField;
import t3.utils.preferences.AppPreferences;
import t3.utils.state.Stateful;
import t3.utils.state.TabContext;
import t3.utils.text.TextFields;

/**
 * Browser of one GridFS bucket: lists its files a page at a time, filtered by a query on the files
 * collection and sorted by one of its fields, and opens, saves and deletes the selected files.
 */
public class GridFsView extends Composite implements Stateful
{
    static final String CONFIRM_VIEW_KEY = "gridfs_confirm_view";

    final GridFsViewTab descriptor;
    final int defaultSkip = 0;
    final int defaultLimit = 50;
    final GridFsValueFormat formatter = new GridFsValueFormat();

    /** The field the files are sorted by, or null for the bucket's natural order. */
    GridFsSortField sortField;
    /** Whether opening a file asks first. */
    boolean confirmView;

    Text filterText;
    Text skipText;
    Text limitText;
    Label countLabel;

    final DataPanel panel;
    final TableViewer viewer;

    private final MongoDatabase database;
    private final GridFSBucket gridFs;
    private final String bucketName;

    public GridFsView(GridFsViewTab descriptor, TabContext context)
    {
        super((Composite) context.get("parent"), SWT.NONE);
        this.descriptor = descriptor;
        OpenConnection connection = (OpenConnection) context.get("connection");
        String databaseName = (String) descriptor.getParams().get("database");
        String bucket = (String) descriptor.getParams().get("bucket");
        this.bucketName = bucket != null ? bucket : "fs";
        if(connection != null && databaseName != null) {
            this.database = connection.getDatabase(databaseName);
            this.gridFs = GridFSBuckets.create(database, bucketName);
        } else {
            this.database = null;
            this.gridFs = null;
        }
        // The key is removed while confirming is on, so a missing key means confirm.
        this.confirmView = !AppPreferences.getInstance().getStore().contains(CONFIRM_VIEW_KEY);

        setLayout(new GridLayout(1, false));
        panel = new DataPanel(this, this);
        panel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        viewer = new TableViewer(this, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
        viewer.getTable().setHeaderVisible(true);
        viewer.getTable().setLinesVisible(true);
        viewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        TableViewerColumn idColumn = new TableViewerColumn(viewer, SWT.NONE);
        idColumn.getColumn().setText("_id");
        idColumn.getColumn().setWidth(260);
        idColumn.setLabelProvider(new IdColumnLabelProvider(this));
        TableViewerColumn nameColumn = new TableViewerColumn(viewer, SWT.NONE);
        nameColumn.getColumn().setText("filename");
        nameColumn.getColumn().setWidth(300);
        nameColumn.setLabelProvider(new NameColumnLabelProvider(this));
        viewer.addDoubleClickListener(event -> open());

        Menu menu = new Menu(viewer.getTable());
        MenuItem openItem = new MenuItem(menu, SWT.PUSH);
        openItem.setText("Open");
        openItem.addListener(SWT.Selection, e -> open());
        MenuItem saveItem = new MenuItem(menu, SWT.PUSH);
        saveItem.setText("Save as...");
        saveItem.addListener(SWT.Selection, e -> save());
        MenuItem deleteItem = new MenuItem(menu, SWT.PUSH);
        deleteItem.setText("Delete");
        deleteItem.addListener(SWT.Selection, e -> delete());
        viewer.getTable().setMenu(menu);

        if(gridFs != null)
            reload();
    }

    /**
     * @return the bucket shown, or null when the view has none
     */
    public GridFSBucket getGridFs()
    {
        return gridFs;
    }

    /**
     * Writes the typed skip and limit back as the numbers they are read as, so a following page
     * step starts from committed values.
     */
    public void finishEditing()
    {
        if(viewer.isCellEditorActive())
            viewer.applyEditorValue();
        skipText.setText(String.valueOf(Math.max(0, TextFields.parseInt(skipText, defaultSkip))));
        limitText.setText(String.valueOf(Math.max(1, TextFields.parseInt(limitText, defaultLimit))));
    }

    /**
     * Runs the filter from the first file on.
     */
    public void applyFilter()
    {
        skipText.setText("0");
        reload();
    }

    public void nextPage()
    {
        int skip = TextFields.parseInt(skipText, defaultSkip);
        int limit = TextFields.parseInt(limitText, defaultLimit);
        skipText.setText(String.valueOf(skip + limit));
        reload();
    }

    public void previousPage()
    {
        int skip = TextFields.parseInt(skipText, defaultSkip);
        int limit = TextFields.parseInt(limitText, defaultLimit);
        skipText.setText(String.valueOf(Math.max(0, skip - limit)));
        reload();
    }

    /**
     * Reads the page of files that the filter, sort, skip and limit select.
     */
    public void reload()
    {
        if(gridFs == null)
            return;
        Bson filter;
        try {
            filter = filterText.getText().isBlank() ? new Document() : Document.parse(filterText.getText());
        } catch(RuntimeException e) {
            MessageDialog.openError(getShell(), "GridFS", "The filter is not a valid JSON document: " + e.getMessage());
            return;
        }
        int skip = TextFields.parseInt(skipText, defaultSkip);
        int limit = TextFields.parseInt(limitText, defaultLimit);
        GridFSFindIterable files = gridFs.find(filter).skip(skip).limit(limit);
        if(sortField != null)
            files = files.sort(Sorts.ascending(sortField.getFieldName()));
        List<GridFSFile> page;
        long total;
        try {
            page = files.into(new ArrayList<>());
            total = database.getCollection(bucketName + ".files").countDocuments(filter);
        } catch(MongoException e) {
            MessageDialog.openError(getShell(), "GridFS", "The filter could not be run: " + e.getMessage());
            return;
        }
        viewer.setInput(page);
        countLabel.setText(page.isEmpty() ? "No files"
                : "Files " + (skip + 1) + " to " + (skip + page.size()) + " of " + total);
        countLabel.getParent().layout();
    }

    /**
     * Shows the menu's confirm check mark as the view's confirm flag is.
     */
    public void updateConfirmView()
    {
        panel.confirmItem.setSelection(confirmView);
    }

    /**
     * Shows ids and names as plain text.
     */
    public void showAsText()
    {
        formatter.setAsText(true);
        viewer.refresh();
    }

    /**
     * Writes the selected file to a file the user picks.
     */
    public void save()
    {
        GridFSFile file = firstSelected();
        if(file == null)
            return;
        FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
        dialog.setFileName(file.getFilename());
        dialog.setOverwrite(true);
        String path = dialog.open();
        if(path == null)
            return;
        download(file, new File(path));
    }

    /**
     * Writes the selected file to a temporary file and opens it with the program the system
     * has for its kind, after asking when confirmView is set.
     */
    public void open()
    {
        GridFSFile file = firstSelected();
        if(file == null)
            return;
        if(confirmView && !MessageDialog.openConfirm(getShell(), "Open file",
                "Open '" + file.getFilename() + "' with the program of the system?"))
            return;
        try {
            String name = new File(file.getFilename()).getName();
            int dot = name.lastIndexOf('.');
            File target = File.createTempFile("gridfs-", dot >= 0 ? name.substring(dot) : null);
            target.deleteOnExit();
            if(download(file, target))
                Program.launch(target.getAbsolutePath());
        } catch(IOException e) {
            Logger.error(e, "Could not create a file to open {}", file.getFilename());
        }
    }

    /**
     * Deletes the selected files from the bucket once the user agrees.
     */
    public void delete()
    {
        List<?> selected = ((IStructuredSelection) viewer.getSelection()).toList();
        if(selected.isEmpty() || gridFs == null)
            return;
        if(!MessageDialog.openConfirm(getShell(), "Delete files",
                "Delete " + selected.size() + " file(s) from bucket " + bucketName + "?"))
            return;
        try {
            for(Object o : selected)
                gridFs.delete(((GridFSFile) o).getId());
        } catch(MongoException e) {
            // e.g. a file that another client removed since the listing
            Logger.error(e, "Could not delete from bucket {}", bucketName);
            MessageDialog.openError(getShell(), "GridFS", "Could not delete: " + e.getMessage());
        }
        reload();
    }

    private boolean download(GridFSFile file, File target)
    {
        try(OutputStream out = new FileOutputStream(target)) {
            gridFs.downloadToStream(file.getId(), out);
            return true;
        } catch(IOException | MongoException e) {
            Logger.error(e, "Could not write {}", target);
            MessageDialog.openError(getShell(), "GridFS", "Could not write " + target + ": " + e.getMessage());
            return false;
        }
    }

    private GridFSFile firstSelected()
    {
        Object o = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
        return o instanceof GridFSFile ? (GridFSFile) o : null;
    }
}

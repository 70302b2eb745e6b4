package app.utils;

import com.google.common.base.Suppliers;
import com.mongodb.DBRef;
import com.mongodb.Tag;
import com.mongodb.TagSet;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.HierarchicalStreamDriver;
import com.thoughtworks.xstream.io.xml.XppDriver;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.graphics.RGB;
import org.pmw.tinylog.Logger;

import app.comparison.CollectionConfig;
import app.comparison.ComparisonConfig;
import t3.compare.config.ComparisonOptions;
import app.comparison.FieldMatcher;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingTabState;
import t3.eldanex.gui.scripts.ScriptJob;
import app.task.RecurrenceType;
import t3.veltavio.connection.SqlConnectionInfo;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionFolder;
import app.utils.connman.ConnectionProgress;
import app.utils.connman.MongoVueImportSource;
import app.utils.connman.model.ReplicaSetMemberDescription;
import app.utils.connman.model.ServerDescription;
import app.utils.connman.model.ShardedServerDescription;
import app.utils.docsview.DocsTableViewState;
import app.utils.docsview.DocsViewLayout;
import app.utils.docsview.DocsViewSettings;
import app.utils.document.DocObject;
import app.utils.document.DocNode;
import app.utils.document.RootNode;
import t3.utils.export.items.ConnectionExportSource;
import t3.utils.query.history.QueryHistoryEntry;
import t3.utils.ssh.SshTunnelConfig;
import t3.utils.storage.model.StorageModel;

/** Static factory to provide XStream instances set up for loading and saving of objects to our
  * stores.
  */

public class XStreamSerializer {

  // A memoized set, so more registrars can be added later on.

  private static final Supplier<Set<Consumer<XStream>>> registrars = Suppliers.memoize(XStreamSerializer::createRegistrars);

  private static Set<Consumer<XStream>> createRegistrars() {
    Set<Consumer<XStream>> aCreateRegistrars = new LinkedHashSet<>();

    aCreateRegistrars.add(SqlConnectionInfo::registerConverters);
    aCreateRegistrars.add(Connection2::registerConverters);
    aCreateRegistrars.add(StorageModel::registerConverters);
    aCreateRegistrars.add(SshTunnelConfig::configureXStream);
    aCreateRegistrars.add(ServerDescription::registerConverters);

    aCreateRegistrars.add(ReplicaSetMemberDescription::registerAliases);
    aCreateRegistrars.add(ShardedServerDescription::registerAliases);

    aCreateRegistrars.add(ConnectionFolder::registerAliases);
    aCreateRegistrars.add(ConnectionProgress::registerAliases);
    aCreateRegistrars.add(MongoVueImportSource::registerAliases);
    aCreateRegistrars.add(DocsTableViewState::registerConverters);

    aCreateRegistrars.add(DocsViewSettings::registerConverters);
    aCreateRegistrars.add(WindowState::registerConverters);
    aCreateRegistrars.add(RecentItems::registerConverters);
    aCreateRegistrars.add(DataMaskingTabState::registerConverters);
    aCreateRegistrars.add(ComparisonConfig::registerConverters);
    aCreateRegistrars.add(CollectionConfig::registerConverters);
    aCreateRegistrars.add(ComparisonOptions::registerConverters);
    aCreateRegistrars.add(FieldMatcher::registerConverters);
    aCreateRegistrars.add(app.eldanex.gui.IndexHintComposite::registerConverters);

    aCreateRegistrars.add(DocNode::registerConverters);
    aCreateRegistrars.add(DocObject::registerConverters);
    aCreateRegistrars.add(RootNode::registerConverters);
    aCreateRegistrars.add(DocsViewLayout::registerConverters);

    aCreateRegistrars.add(RecurrenceType::registerConverters);
    aCreateRegistrars.add(ConnectionExportSource::registerConverters);
    aCreateRegistrars.add(ScriptJob::registerConverters);
    aCreateRegistrars.add(QueryHistoryEntry::configureXStream);

    return aCreateRegistrars;
  }

  /** Data holder passed along when unmarshalling. */

  private static final ConverterContext converterContext = new ConverterContext();

  public static synchronized void addRegistrar(Consumer<XStream> aRegistrar) {
    registrars.get().add(aRegistrar); // Store another custom registrar into the memoized registration set.
  }

  public static ConverterContext getConverterContext() {
    return converterContext;
  }

  /** Create and return a new XStream instance using an XppDriver().
    *
    * @see #createXStream(com.thoughtworks.xstream.io.HierarchicalStreamDriver) for a version
    * which allows you to handle the driver choice yourself.
    */

  public static XStream newXStream() {
    return createXStream(new XppDriver());
  }

  /** Create and return a new XStream instance using the given driver, with all registered
    * converters applied.
    *
    * @param aDriver the hierarchical stream driver to use, for reading/writing XML.
    *
    * @return a XStream for the given HierarchicalStreamDriver.
    */

  public static synchronized XStream createXStream(HierarchicalStreamDriver aDriver) {
    var lXStream = new CustomXStream(null, null, aDriver);

    // Only the types the stores hold are read back: the program's own, the BSON values of
    // documents, and the driver's tags and the colours that connections keep. XStream itself
    // allows the plain JDK values and collections.
    lXStream.allowTypesByWildcard(new String[] { "app.**", "t3.**", "eldanex.**", "convert.**",
        "org.bson.types.*", "org.bson.Bson*" });
    lXStream.allowTypes(new Class[] { Tag.class, TagSet.class, DBRef.class, RGB.class });

    // apply registered custom customizers

    try {
      registrars.get().forEach(registrar -> {
        try {
          registrar.accept(lXStream);

          return;
        }
        catch (Exception ex) {
          Logger.error(ex, "Unable to register consumer with xStream.");
          throw ex;
        }
      });
    }
    catch (Exception ex) {
      Logger.error(ex, "Encountered unexpected error registering initializers.");
      throw ex;
    }

    lXStream.autodetectAnnotations(true);

    return lXStream;
  }

  public static String toXml(Object aObject) {
    return newXStream().toXML(aObject);
  }

  public static void writeXml(Object aObject, OutputStream aOutputStream) {
    newXStream().toXML(aObject, aOutputStream);
  }

  public static Object fromXML(InputStream aStream) {
    final HierarchicalStreamDriver driver = new XppDriver();
    final XStream lXp = createXStream(driver);

    return lXp.unmarshal(driver.createReader(aStream), null, converterContext);
  }

  public static Object fromXML(String aXmlData) {
    final HierarchicalStreamDriver driver = new XppDriver();
    final XStream lXp = createXStream(driver);

    return lXp.unmarshal(driver.createReader(new StringReader(aXmlData)), null, converterContext);
  }

  private XStreamSerializer() {
  }
}

/*
 * Describes one import of a BSON file: the file source, the command-line options and a list of
 * CollectionMapping entries, plus the connection target held by ImportUnit. toMap flattens all of
 * it into a map stamped with version 2.0.0 and type BSONImportUnit. fromMap rebuilds a unit from
 * such a map and also reads maps stamped 1.0.0. describe turns the same state into readable text,
 * resolving the target connection's display name through the ConnectionManager singleton.
 */
package t3.utils.export.importunit;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import t3.utils.dataio.ImportException;
import app.utils.connman.ConnectionManager;
import app.utils.connman.MongoConnection;
import t3.utils.export.SourceDescriptor;
import t3.utils.export.FileSource;
import t3.utils.export.InsertionMode;
import t3.utils.export.formatoptions.CommandLineOptions;
import t3.utils.export.formatoptions.CollectionMapping;

/** A wrapper for a BSON import.
 *  It contains the location of the BSON file, the options selected by the user
 *  to define the import and the list of source/target descriptors.
 * */

public class BsonImportUnit extends ImportUnit {
    /**
     * Written by toMap; fromMap also accepts 1.0.0 and rejects any other value.
     */
    private static final String FILE_VERSION = "2.0.0";

    private FileSource source;

    private CommandLineOptions options = new CommandLineOptions(null);

    /**
     * Raw list whose elements toMap and describe cast to CollectionMapping, so it must hold only
     * that type.
     */
    private List sourceTargetDescriptors;    // list of CollectionMappings

    /**
     * Leaves the target unset, so setTarget has to be called before toMap or describe, both of
     * which read it.
     */
    public BsonImportUnit() {
        source = null;
        sourceTargetDescriptors = new ArrayList();
    }

    public BsonImportUnit(Path sPath, CommandLineOptions options, List isds) {
        this(FileSource.fromPath(sPath), options, isds);
    }

    public BsonImportUnit(FileSource source, CommandLineOptions options, List isds) {
        this.source = source;
        this.options = options;
        this.sourceTargetDescriptors = isds;
    }

    public CommandLineOptions getOptions() {
        return this.options;
    }

    public void setOptions(CommandLineOptions options) {
        this.options = options;
    }

    public List getSourceTargetDescriptors() {
        return this.sourceTargetDescriptors;
    }

    public boolean isSourceOptionEnabled() {
        return this.options.isDbOnly();
    }

    @Override
    public Map toMap() {
        // Starts from the base map and adds the version, type, options and one map per descriptor;
        // the source is written only when set.
        Map res = super.toMap();
        res.put("version", FILE_VERSION);
        res.put("type", "BSONImportUnit");

        if (source != null) {
            res.put("source", getSource().toMap());
        }

        res.put("options", this.options.toMap());
        List sisdList = new ArrayList();
        for (CollectionMapping isd : (List<CollectionMapping>)sourceTargetDescriptors) {
            sisdList.add(isd.toMap());
        }
        res.put("sourceTargetDescriptors", sisdList);
        // Target fields are merged at the top level rather than nested; fromMap's 2.0.0 branch
        // reads connectionUUID, targetDatabase, targetCollection and insertionMode from that same
        // level.
        res.putAll(this.target.toMap());
        return res;
    }

    public static BsonImportUnit fromMap(Map map) {
        String fileVersion = (String)map.get("version");
        // Version 1.0.0 restores source, options and mappings only, so the returned unit has no
        // target until setTarget is called.
        if (fileVersion.equals("1.0.0")) {
            FileSource bs = FileSource.restore((Map)map.get("source"));
            CommandLineOptions cns = CommandLineOptions.fromMap((Map)map.get("options"));
            List mappings = new ArrayList();
            for (Map isdMap : (List<Map>)map.get("sourceTargetDescriptors")) {
                mappings.add(CollectionMapping.fromMap(isdMap));
            }
            return new BsonImportUnit(bs, cns, mappings);
        } else if (fileVersion.equals("2.0.0")) {
            FileSource bs = FileSource.restore((Map) map.get("source"));
            CommandLineOptions cns = CommandLineOptions.fromMap((Map)map.get("options"));
            List mappings = new ArrayList();
            for (Map isdMap : (List<Map>) map.get("sourceTargetDescriptors")) {
                mappings.add(CollectionMapping.fromMap(isdMap));
            }
            BsonImportUnit importUnit = new BsonImportUnit(bs, cns, mappings);
            InsertionMode documentInsertionMode = null;
            // A missing insertionMode or connectionUUID leaves that part of the target null
            // instead of failing; a present value must parse, as a constant name or a UUID string.
            if (map.get("insertionMode") != null) {
                documentInsertionMode = InsertionMode.valueOf((String) map.get("insertionMode"));
            }
            UUID mongoConnectionId = null;
            if (map.get("connectionUUID") != null) {
                mongoConnectionId = UUID.fromString((String) map.get("connectionUUID"));
            }
            importUnit.setTarget(new ConnectionRef(mongoConnectionId, (String) map.get("targetDatabase"),
                    (String) map.get("targetCollection"), documentInsertionMode));
            return importUnit;
        } else {
            // Any version other than the two above, such as 3.0.0, ends here.
            throw new ImportException("BSONImportUnit: invalid file version: " + fileVersion);
        }
    }

    @Override
    public String describe() {
        StringBuilder sb = new StringBuilder();
        sb.append("Target Connection: ");
        // Looks the connection up by id on each call, so a connection removed since the unit was
        // saved shows as the not-found placeholder.
        MongoConnection mcc = ConnectionManager.getInstance().getConnection(target.getConnectionId());
        sb.append((mcc == null ? "<Connection not found>" : mcc.getDisplayName()));
        sb.append("\n");
        sb.append("Source: " + (source == null ? "undefined" : source.toString()) + "\n");
        for (CollectionMapping descriptor : (List<CollectionMapping>)sourceTargetDescriptors) {
            sb.append("Import as: " + descriptor.toString());
        }
        return sb.toString();
    }

    public SourceDescriptor getSource() {
        return this.source;
    }

    public void setSource(FileSource fileSource) {
        this.source = fileSource;
    }
}

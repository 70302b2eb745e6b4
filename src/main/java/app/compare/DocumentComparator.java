/*
 * Compares two document trees node by node, marks each differing node on both sides with a
 * DiffStatus and links every visited pair through setOrigin, returning true when anything differs.
 * compareFields chooses how to compare a pair by node kind. It recurses through compareDocuments,
 * which pairs children by name, and compareArrays, which pairs them by index; a difference below
 * also marks every enclosing object or array. diff walks the trees again to collect DiffItems,
 * calling compareFields on the way, so it also updates the nodes' marks.
 */
package app.compare;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Pattern;

import org.bson.Document;

import app.comparison.ComparisonConfig;
import app.comparison.FieldSet;
import app.utils.document.ArrayField;
import app.utils.document.DiffStatus;
import app.utils.document.DocObject;
import app.utils.document.DocNode;
import app.utils.document.FieldType;
import app.utils.document.RootNode;

public class DocumentComparator
{
    private final ComparisonConfig context;
    /**
     * When true, two scalar fields whose FieldTypes differ count as different without their values
     * being looked at.
     */
    private final boolean strictTypes;

    public DocumentComparator(final ComparisonConfig cfg)
    {
        this(cfg, false);
    }

    /**
     * The boolean becomes strictTypes; no ComparisonConfig is set, so context stays null for the
     * value check in compareFields.
     */
    public DocumentComparator(final boolean helpFile)
    {
        this((ComparisonConfig)null, helpFile);
    }

    public DocumentComparator(final ComparisonConfig cfg, final boolean helpFile)
    {
        this.context = cfg;
        this.strictTypes = helpFile;
    }

    public DocumentComparator()
    {
        this(false);
    }

    /**
     * Returns true when the trees differ, not when they match.
     */
    public boolean compare(final RootNode source, final RootNode target)
    {
        return compare(source, target, new FieldSet());
    }

    public boolean compare(final RootNode source, final RootNode target, final FieldSet f)
    {
        // A null FieldSet is replaced by a new one, because compareDocuments and compareArrays
        // call f without a null check.
        return compareFields((DocNode)source, (DocNode)target, f == null ? new FieldSet() : f);
    }

    /**
     * Exclusion is by path: an excluded node is neither compared nor marked, but compareFields
     * still links it to its counterpart.
     */
    private boolean isExcluded(final DocNode node, final FieldSet f)
    {
        if (f == null)
            return false;

        return f.containsPath(node.getPath());
    }

    /**
     * Branches are tried in order: both objects, both arrays, both byte arrays, both Patterns,
     * then same-named fields. A pair that fits none of them, such as two differently named
     * scalars, is reported as equal.
     */
    private boolean compareFields(final DocNode srcNode, final DocNode trgNode, final FieldSet f)
    {
        boolean differ = false;

        if (!isExcluded(srcNode, f))
        {
            if ((srcNode instanceof DocObject) && (trgNode instanceof DocObject))
            {
                if (compareDocuments((DocObject)srcNode, (DocObject)trgNode, f))
                {
                    srcNode.setMatchMode(DiffStatus.DIFFERING_SOURCE_SIDE);
                    trgNode.setMatchMode(DiffStatus.DIFFERING_TARGET_SIDE);
                    differ = true;
                }
            }
            else if ((srcNode instanceof ArrayField) && (trgNode instanceof ArrayField))
            {
                if (compareArrays((ArrayField)srcNode, (ArrayField)trgNode, f))
                {
                    srcNode.setMatchMode(DiffStatus.DIFFERING_SOURCE_SIDE);
                    trgNode.setMatchMode(DiffStatus.DIFFERING_TARGET_SIDE);
                    differ = true;
                }
            }
            else if ((srcNode.getValue() instanceof byte[]) && (trgNode.getValue() instanceof byte[]))
            {
                // Compared by content, since equality of byte[] on its own is identity.
                if (bytesDiffer((byte[])srcNode.getValue(), (byte[])trgNode.getValue()))
                {
                    srcNode.setMatchMode(DiffStatus.DIFFERING_SOURCE_SIDE);
                    trgNode.setMatchMode(DiffStatus.DIFFERING_TARGET_SIDE);
                    differ = true;
                }
            }
            else if ((srcNode.getValue() instanceof Pattern) && (trgNode.getValue() instanceof Pattern))
            {
                // Pattern does not compare by content, so the source text and flags are checked
                // instead.
                if (patternsDiffer((Pattern)srcNode.getValue(), (Pattern)trgNode.getValue()))
                {
                    srcNode.setMatchMode(DiffStatus.DIFFERING_SOURCE_SIDE);
                    trgNode.setMatchMode(DiffStatus.DIFFERING_TARGET_SIDE);
                    differ = true;
                }
            }
            else if (Objects.equals(srcNode.getName(), trgNode.getName()))
            {
                FieldType trgType = trgNode.getType();
                FieldType srcType = srcNode.getType();

                if (strictTypes && !srcType.equals(trgType))
                {
                    srcNode.setMatchMode(DiffStatus.DIFFERING_SOURCE_SIDE);
                    trgNode.setMatchMode(DiffStatus.DIFFERING_TARGET_SIDE);
                    differ = true;
                }
                else if (!Objects.equals(srcNode.getValue(), trgNode.getValue()))
                {
                    final boolean miniCompare = t3.utils.bsoncompare.DocumentComparator.isEqualWith(new Document(srcNode.getName(), srcNode.getValue()),
                                                                                                     new Document(trgNode.getName(), trgNode.getValue()),
                                                                                                     context);

                    if (!miniCompare)
                    {
                        srcNode.setMatchMode(DiffStatus.DIFFERING_SOURCE_SIDE);
                        trgNode.setMatchMode(DiffStatus.DIFFERING_TARGET_SIDE);
                        differ = true;
                    }
                }
            }
        }

        // Linking happens for every pair that reaches here, including excluded and equal ones, so
        // each side can find its counterpart later.
        srcNode.setOrigin(trgNode);
        trgNode.setOrigin(srcNode);

        return differ;
    }

    /**
     * Children are skipped here through containsField on the node itself, not its path. A source
     * child missing from the target is marked source-only and a target child missing from the
     * source target-only; any such child makes the result true.
     */
    private boolean compareDocuments(final DocObject docNode1, final DocObject docNode2, final FieldSet f)
    {
        boolean differ = false;

        for (DocNode childNode1: (List<DocNode>)docNode1.getChildren())
        {
            if (f.containsField(childNode1))
                continue;

            final DocNode childNode2 = docNode2.findChild(childNode1.getName());

            if (childNode2 == null)
            {
                childNode1.resetMatchMode(DiffStatus.SOURCE_ONLY_SOURCE_SIDE);
                differ = true;
            }
            else
            {
                if (compareFields(childNode1, childNode2, f))
                    differ = true;
            }
        }

        for (DocNode childNode2: (List<DocNode>)docNode2.getChildren())
        {
            if (f.containsField(childNode2))
                continue;

            final DocNode childNode1 = docNode1.findChild(childNode2.getName());

            if (childNode1 == null)
            {
                childNode2.resetMatchMode(DiffStatus.TARGET_ONLY_TARGET_SIDE);
                differ = true;
            }
        }

        return differ;
    }

    /**
     * Elements are paired by index, not by content. With 5 source and 3 target elements, source
     * indices 3 and 4 are marked source-only, the second loop does not run, and indices 0 to 2 are
     * compared pairwise. A length mismatch makes the result true even if the extra elements are
     * excluded.
     */
    private boolean compareArrays(final ArrayField arr1, final ArrayField arr2, final FieldSet f)
    {
        boolean differ = arr1.getChildCount() != arr2.getChildCount();

        for (int i = arr2.getChildCount(); i < arr1.getChildCount(); i++)
        {
            final DocNode hm1 = arr1.getChild(i);

            if (!f.containsField(hm1))
                hm1.resetMatchMode(DiffStatus.SOURCE_ONLY_SOURCE_SIDE);
        }

        for (int i = arr1.getChildCount(); i < arr2.getChildCount(); i++)
        {
            final DocNode hm2 = arr2.getChild(i);

            if (!f.containsField(hm2))
                hm2.resetMatchMode(DiffStatus.TARGET_ONLY_TARGET_SIDE);
        }

        for (int i = 0; i < Math.min(arr1.getChildCount(), arr2.getChildCount()); i++)
        {
            final DocNode hm1 = arr1.getChild(i);

            if (f.containsField(hm1))
                continue;

            final DocNode hm2 = arr2.getChild(i);

            if (f.containsField(hm2))
                continue;

            if (compareFields(hm1, hm2, f))
                differ = true;
        }

        return differ;
    }

    private boolean bytesDiffer(final byte[] b1, final byte[] b2)
    {
        return !Arrays.equals(b1, b2);
    }

    private static boolean patternsDiffer(final Pattern p1, final Pattern p2)
    {
        return !p1.pattern().equals(p2.pattern()) || p1.flags() != p2.flags();
    }

    /**
     * Returns DiffItems for fields present on one side only, and for differing pairs at a point
     * where the two sides are not both objects or both arrays.
     */
    public List diff(final DocNode source, final DocNode target)
    {
        final List differences = new ArrayList();
        collectDifferences(source, target, differences);

        return differences;
    }

    /**
     * Every compareFields call here gets a fresh FieldSet rather than a caller's set. Recursion
     * enters a child pair only when compareFields reports a difference, which also re-marks and
     * re-links that subtree. A top-level call on two nodes that are not both objects or both
     * arrays adds an item even if they are equal, and a null side there becomes an empty Optional.
     */
    private void collectDifferences(final DocNode source, final DocNode target, final List differences)
    {
        if ((source instanceof DocObject) && (target instanceof DocObject))
        {
            final DocObject doc1 = (DocObject)source;
            final DocObject doc2 = (DocObject)target;

            for (DocNode child1: (List<DocNode>)doc1.getChildren())
            {
                final DocNode child2 = doc2.findChild(child1.getName());

                if (child2 == null)
                    differences.add(new DiffItem(this, Optional.of(child1), Optional.empty()));
                else
                {
                    if (compareFields(child1, child2, new FieldSet()))
                        collectDifferences(child1, child2, differences);
                }
            }

            // fields present on both sides were already handled by the loop above
            for (DocNode child2: (List<DocNode>)doc2.getChildren())
            {
                final DocNode child1 = doc1.findChild(child2.getName());

                if (child1 == null)
                    differences.add(new DiffItem(this, Optional.empty(), Optional.of(child2)));
            }
        }
        else if ((source instanceof ArrayField) && (target instanceof ArrayField))
        {
            final ArrayField arr1 = (ArrayField)source;
            final ArrayField arr2 = (ArrayField)target;

            for (int i = arr2.getChildCount(); i < arr1.getChildCount(); i++)
            {
                final DocNode hm1 = arr1.getChild(i);
                differences.add(new DiffItem(this, Optional.of(hm1), Optional.empty()));
            }

            for (int i = arr1.getChildCount(); i < arr2.getChildCount(); i++)
            {
                final DocNode hm2 = arr2.getChild(i);
                differences.add(new DiffItem(this, Optional.empty(), Optional.of(hm2)));
            }

            for (int i = 0; i < Math.min(arr1.getChildCount(), arr2.getChildCount()); i++)
            {
                final DocNode hm1 = arr1.getChild(i);
                final DocNode hm2 = arr2.getChild(i);

                if (compareFields(hm1, hm2, new FieldSet()))
                    collectDifferences(hm1, hm2, differences);
            }
        }
        else
            differences.add(new DiffItem(this, Optional.ofNullable(source), Optional.ofNullable(target)));
    }
}

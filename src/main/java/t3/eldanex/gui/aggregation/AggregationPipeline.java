package t3.eldanex.gui.aggregation;

import java.util.List;
import java.util.Map;

/**
 * An aggregation pipeline read from a script: the collection it runs on, its stages and its
 * options (allowDiskUse, collation, hint).
 */
public class AggregationPipeline
{
    private final String name;
    private final List<PipelineStage> stages;
    private final Map options;

    public AggregationPipeline(String name, List<PipelineStage> stages, Map options)
    {
        this.name = name;
        this.stages = stages;
        this.options = options;
    }

    /**
     * The name of the collection the pipeline runs on.
     */
    public String getName()
    {
        return name;
    }

    public List<PipelineStage> getStages()
    {
        return stages;
    }

    public Map getOptions()
    {
        return options;
    }
}

package t3.eldanex.gui.aggregation;

/**
 * One stage of an aggregation pipeline: its operator (such as "$match"), its specification text
 * and its place in the pipeline. Stage numbers start at 1; the aggregation editor renumbers the
 * stages when they are added, moved or removed.
 */
public class PipelineStage
{
    /**
     * The stage's place in the pipeline, from 1.
     */
    int number;
    private String operator;
    private String specification;
    /**
     * Whether the specification was filled from a template by the stage editor.
     */
    private boolean fromTemplate;
    private boolean enabled;
    /**
     * Whether the specification still holds the operator's template text, which is replaced when
     * another operator is chosen.
     */
    private boolean templateApplied;
    private String name;

    private PipelineStage(int number, String operator, String specification, boolean fromTemplate, boolean enabled,
                          boolean templateApplied, String name)
    {
        this.number = number;
        this.operator = operator;
        this.specification = specification;
        this.fromTemplate = fromTemplate;
        this.enabled = enabled;
        this.templateApplied = templateApplied;
        this.name = name;
    }

    public static PipelineStage create(int number, String operator, String specification, boolean fromTemplate, boolean enabled,
                                       boolean templateApplied, String name)
    {
        return new PipelineStage(number, operator, specification, fromTemplate, enabled, templateApplied, name);
    }

    public int getIndex()
    {
        return number;
    }

    public String getOperator()
    {
        return operator;
    }

    public void setOperator(String operator)
    {
        this.operator = operator;
    }

    public String getSpecification()
    {
        return specification;
    }

    public void setSpecification(String specification)
    {
        this.specification = specification;
    }

    public boolean isFromTemplate()
    {
        return fromTemplate;
    }

    public void setFromTemplate(boolean fromTemplate)
    {
        this.fromTemplate = fromTemplate;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public boolean isTemplateApplied()
    {
        return templateApplied;
    }

    public void setTemplateApplied(boolean templateApplied)
    {
        this.templateApplied = templateApplied;
    }

    /**
     * The name the user gave the stage, or null.
     */
    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }
}

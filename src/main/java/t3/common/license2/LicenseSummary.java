package t3.common.license2;

import com.thoughtworks.xstream.XStream;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.utils.Edition;

/**
 * Mutable value with chainable setters, stored through XStream and converted to and from plain
 * maps.
 */
public class LicenseSummary
{

  private String licenseId = null;
  private Edition edition = null;
  private String holder = null;
  private Instant expiresAt = null;

  /**
   * Flags are nullable so "never set" differs from false. Getters read null as false, but toMap
   * omits null and equals treats null and false as different.
   */
  private Boolean proofOfConcept = null;

  private Boolean project = null;
  private Boolean nonCommercial = null;
  private Boolean educational = null;

  /**
   * Get the license id.
   *
   * @return the id of the license
   */
  public String getLicenseId()
  {
    return licenseId;
  }

  /**
   * Set the license id.
   *
   * @param licenseId
   *          An arbitrary string
   * @return This object
   */
  public LicenseSummary setLicenseId( String licenseId )
  {
    this.licenseId = licenseId;
    return this;
  }

  /**
   * Get the seat edition e.g. {@link Edition#ENTERPRISE}
   *
   * @return the edition
   */
  public Edition getEdition()
  {
    return edition;
  }

  /**
   * Set the seat edition e.g. {@link Edition#ENTERPRISE}
   *
   * @param edition
   *          One of the licensed editions
   * @return This object
   */
  public LicenseSummary setEdition( Edition edition )
  {
    this.edition = edition;
    return this;
  }

  /**
   * Get the License holder.
   *
   * @return Any string
   */
  public String getHolder()
  {
    return holder;
  }

  /**
   * Set the license holder.
   *
   * @param holder
   *          Any string
   * @return This object
   */
  public LicenseSummary setHolder( String holder )
  {
    this.holder = holder;
    return this;
  }

  /**
   * When does this license expire?
   *
   * @return Date of expiry in UTC timezone
   */
  public Instant getExpiresAt()
  {
    return this.expiresAt;
  }

  /**
   * Set the expiry date for the license.
   *
   * @param expiresAt
   *          The expiry instant
   * @return This object
   */
  public LicenseSummary setExpiresAt( final Instant expiresAt )
  {
    this.expiresAt = expiresAt;
    return this;
  }

  /**
   * Is this a proof of concept license?
   *
   * @return True if is is a proof of concept license
   */
  public boolean isProofOfConcept()
  {
    return Boolean.TRUE.equals( proofOfConcept );
  }

  /**
   * Set whether or not this is a proof of concept license.
   *
   * @param proofOfConcept
   *          True if this is a proof of concept license.
   * @return This
   */
  public LicenseSummary setProofOfConcept( final boolean proofOfConcept )
  {
    this.proofOfConcept = proofOfConcept;
    return this;
  }

  /**
   * Is this a project specific license?
   *
   * @return True if this is a project license.
   */
  public boolean isProject()
  {
    return Boolean.TRUE.equals( project );
  }

  /**
   * Set whether or not this is a project specific license?
   *
   * @param project
   *          True if this is a project specific license.
   * @return This
   */
  public LicenseSummary setProject( final boolean project )
  {
    this.project = project;
    return this;
  }

  /**
   * Is this a non-commercial license?
   *
   * @return True if this is a non-commercial license.
   */
  public boolean isNonCommercial()
  {
    return Boolean.TRUE.equals( nonCommercial );
  }

  /**
   * Set whether or not this is a non-commercial license?
   *
   * @param nonCommercial
   *          True if this is a non-commercial license.
   * @return This
   */
  public LicenseSummary setNonCommercial( boolean nonCommercial )
  {
    this.nonCommercial = nonCommercial;
    return this;
  }

  /**
   * Returns a boxed Boolean, but never null.
   */
  public Boolean isEducational()
  {
    return Boolean.TRUE.equals( educational );
  }

  public LicenseSummary setEducational( boolean educational )
  {
    this.educational = educational;
    return this;
  }

  @Override
  public String toString()
  {
    // Without an edition the whole object prints as no license, whatever the other fields hold.
    if ( edition == null )
    {
      return "{ no license }";
    }
    final List<String> flags = new ArrayList<>();
    if ( isProofOfConcept() )
    {
      flags.add( "proof-of-concept" );
    }
    if ( isProject() )
    {
      flags.add( "project" );
    }
    if ( isNonCommercial() )
    {
      flags.add( "non-commercial" );
    }
    if ( isEducational() )
    {
      flags.add( "educational" );
    }
    return String.format( "{ id = %s, edition = %s, holder = %s, expires = %s%s }",
      licenseId != null ? String.format( "\"%s\"", licenseId ) : "?",
      edition != null ? edition.toString() : "?",
      holder != null ? String.format( "\"%s\"", holder ) : "?",
      expiresAt != null ? String.format( "%s UTC", t3.utils.time.TimeFormatter.formatInstant( expiresAt ) ) : "?",
      flags.isEmpty() ? "" : String.format( ", flags = %s", String.join( ", ", flags ) ) );
  }

  @Override
  public boolean equals( Object o )
  {
    if ( this == o )
    {
      return true;
    }
    if ( o == null || getClass() != o.getClass() )
    {
      return false;
    }
    LicenseSummary that = (LicenseSummary) o;
    // Compares the raw Boolean fields, so an unset flag and a false flag make two objects unequal
    // even though their getters agree. hashCode uses the same fields.
    return Objects.equals( licenseId, that.licenseId ) && edition == that.edition && Objects.equals( holder, that.holder )
      && Objects.equals( expiresAt, that.expiresAt ) && Objects.equals( proofOfConcept, that.proofOfConcept )
      && Objects.equals( project, that.project ) && Objects.equals( nonCommercial, that.nonCommercial ) && Objects
      .equals( educational, that.educational );
  }

  @Override
  public int hashCode()
  {
    return Objects.hash( licenseId, edition, holder, expiresAt, proofOfConcept, project, nonCommercial, educational );
  }

  public static void registerConverters( final XStream xs )
  {
    // The alias sets the element name in stored XML. Renaming it stops earlier XML from mapping
    // onto this class.
    xs.aliasType( "LicenseInformation", LicenseSummary.class );
    xs.registerConverter( new ChartLabelHost( xs.getMapper() ) );
  }

  /**
   * Only non-null fields are written, so fromMap leaves absent ones null. The edition is stored by
   * name and the expiry as epoch milliseconds.
   */
  final Map toMap()
  {
    final Map<String, Object> m = new HashMap<>();
    if ( licenseId != null )
    {
      m.put( "licenseId", licenseId );
    }
    if ( edition != null )
    {
      m.put( "edition", edition.name() );
    }
    if ( holder != null )
    {
      m.put( "holder", holder );
    }
    if ( expiresAt != null )
    {
      m.put( "expiresAt", expiresAt.toEpochMilli() );
    }
    if ( proofOfConcept != null )
    {
      m.put( "proofOfConcept", proofOfConcept );
    }
    if ( project != null )
    {
      m.put( "project", project );
    }
    if ( nonCommercial != null )
    {
      m.put( "nonCommercial", nonCommercial );
    }
    if ( educational != null )
    {
      m.put( "educational", educational );
    }
    return m;
  }

  public static LicenseSummary fromMap( final Map m )
  {
    // The casts expect the types toMap writes. An expiry held as an Integer throws
    // ClassCastException, and an unknown edition name throws IllegalArgumentException.
    final String editionString = (String) m.get( "edition" );
    final Long expiresAtLong = (Long) m.get( "expiresAt" );
    final LicenseSummary t = new LicenseSummary()
      .setLicenseId( (String) m.get( "licenseId" ) )
      .setEdition( editionString != null ? Edition.valueOf( editionString ) : null )
      .setHolder( (String) m.get( "holder" ) )
      .setExpiresAt( expiresAtLong != null ? Instant.ofEpochMilli( expiresAtLong ) : null );

    // Flags are set only when present, keeping null apart from false so a round trip through toMap
    // stays equal.
    final Boolean proofOfConcept = (Boolean) m.get( "proofOfConcept" );
    if ( proofOfConcept != null )
    {
      t.setProofOfConcept( proofOfConcept );
    }

    final Boolean project = (Boolean) m.get( "project" );
    if ( project != null )
    {
      t.setProject( project );
    }

    final Boolean nonCommercial = (Boolean) m.get( "nonCommercial" );
    if ( nonCommercial != null )
    {
      t.setNonCommercial( nonCommercial );
    }

    final Boolean educational = (Boolean) m.get( "educational" );
    if ( educational != null )
    {
      t.setEducational( educational );
    }
    return t;
  }

}

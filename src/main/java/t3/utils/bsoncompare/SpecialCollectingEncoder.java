/*
 * For each Matchable value, this encoder writes the value's position in the collected list as a
 * number and stores the object in that list. Equal bytes therefore mean tolerant values sit at the
 * same positions. Each encode call starts a fresh list.
 */
package t3.utils.bsoncompare;

import com.mongodb.DefaultDBEncoder;

import java.util.ArrayList;
import java.util.List;

import org.bson.BSONObject;

public class SpecialCollectingEncoder extends DefaultDBEncoder
{
	public List collected = null;

	@Override
	protected boolean putSpecial( String name, Object object )
	{
		if( object instanceof Matchable ){
			super.putNumber( name, collected.size() );
			collected.add( (Matchable) object );
			return true;
		}else{
			return super.putSpecial( name, object );
		}
	}

	@Override
	public byte[] encode( BSONObject object )
	{
		collected = new ArrayList();
		return super.encode( object );
	}
}

/*
 * CRUD operations against one REST resource. Every method returns void, so RequestWebDao reports
 * results through its Handler instead.
 */
package pkg.zerahan.meet_zrh.parser;

import android.os.Bundle;

public interface WebBaseDaoImpl {

	void select(  );
	
	void select( RestUrlData param );
	
	void select( Bundle item );

	void insert( Bundle item );
	
	void update( Bundle item );

	void delete( RestUrlData param );

}

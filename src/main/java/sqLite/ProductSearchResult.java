/*
 * One row of searchsresult, an address and a time, as DBManager.add inserts it.
 */
package sqLite;

import java.sql.Timestamp;

public class ProductSearchResult {
	public String address;
	public Timestamp time;
	public ProductSearchResult(String address, Timestamp time){
		this.address=address;
		this.time=time;
	}
}

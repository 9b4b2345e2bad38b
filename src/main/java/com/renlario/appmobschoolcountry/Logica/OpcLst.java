/*
 * Holds a numeric id and a string value with getters and setters. The no-argument constructor sets
 * the string to empty and leaves the id at 0.
 */
package com.renlario.appmobschoolcountry.Logica;

/*
Usuario
 */
public class OpcLst {

	protected long id;
	protected String usu;

	public OpcLst() {
		usu = "" ;
	}

	public OpcLst(long id, String usu) {

		this.id = id;
		this.usu = usu;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getusu() {
		return usu;
	}

	public void setusu(String usu) {
		this.usu = usu;
	}
}

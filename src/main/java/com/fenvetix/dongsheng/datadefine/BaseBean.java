/*
 * Abstract serializable base for data beans, holding no fields.
 */
package com.fenvetix.dongsheng.datadefine;

import java.io.Serializable;

public abstract class BaseBean implements Serializable {

	public BaseBean(){}

}

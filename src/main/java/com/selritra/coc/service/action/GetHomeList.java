/*
 * Empty class in the action package, with no fields or methods.
 */
package com.selritra.coc.service.action;

public class GetHomeList {
	
}

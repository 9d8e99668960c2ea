/*
 * Declares a PersonBase subclass that adds no fields or methods.
 */
package com.brivalio.brivalio2c.person;

public class ShopAssistant extends PersonBase {


}

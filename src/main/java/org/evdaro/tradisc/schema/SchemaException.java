package org.evdaro.tradisc.schema;

/**
 * Basically, if any error occurs during Schema preparation I/O
 * and processing.
 * 
 */
public class SchemaException extends Exception
{
   /**
    * Raised when a schema cannot be read, written or processed.
    */
   public SchemaException() {}
   public SchemaException(String e) {
	  super(e);
   }
}

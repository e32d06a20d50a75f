/*
 * An empty model class with no fields or methods.
 */
package welvilio.model;

public class Status
{
}

/*
 * Declares an empty class with no fields or methods.
 */
package cerberus.api.delayed;

public class Search {
}

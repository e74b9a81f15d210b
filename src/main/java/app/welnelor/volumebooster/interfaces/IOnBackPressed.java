/*
 * Declares a back-press hook that returns a boolean to its caller.
 */
package app.welnelor.volumebooster.interfaces;

public interface IOnBackPressed
{
    boolean onBackPressed();
}

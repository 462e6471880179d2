/*
 * Holds two comment switches, both true by default, beside the CommonsBase state.
 */
package fr.fentefen.lefigarov3;

public class CommentsCommons extends CommonsBase {

    public static boolean HIDE_USER_NAME_IN_POST_COMMENTS = true;
    public static boolean SIMPLE_SUBSCRIPTION = true;
}

/*
 * Contract for screens that send their own page statistic when asked to.
 */
package fr.fentefen.lefigarov3.ui.fragments.helpers;

public interface StatsSender {
    void sendStat();
}

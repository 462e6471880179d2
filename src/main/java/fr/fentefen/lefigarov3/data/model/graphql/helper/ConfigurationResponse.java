/*
 * Holds a configuration payload: events, a string-to-string map of policy keys, ranking types and
 * section categories. The class has no constructor or setters, so the fields are filled only by
 * code that writes private fields, and any field left unset reads as null.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper;

import fr.fentefen.lefigarov3.data.model.Event;
import fr.fentefen.lefigarov3.data.model.graphql.Category;

import java.util.List;
import java.util.Map;

public class ConfigurationResponse {

    private List<Event> events;

    private Map<String, String> policyKeys;

    private RankingTypesResponse rankingTypes;

    private List<Category> sections;

    public List<Event> getEvents() {
        return events;
    }

    public Map<String, String> getPolicyKeys() {
        return policyKeys;
    }

    public RankingTypesResponse getRankingTypes() {
        return rankingTypes;
    }

    public List<Category> getSections() {
        return sections;
    }
}

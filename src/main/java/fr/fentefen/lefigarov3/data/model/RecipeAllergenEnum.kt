/*
 * Maps recipe tag slugs to allergy drawables, with UNDEFINED as the fallback for any slug not
 * listed.
 */
package fr.fentefen.lefigarov3.data.model

import fr.fentefen.articledetails.R

enum class RecipeAllergenEnum(val slug: String, val gfxId: Int) {
    CRU("tout-cru-260112-204286", R.drawable.allergy_cru),
    DETOX("menu-detox-150212-205664", R.drawable.allergy_detox),
    IG_BAS("ig-bas-0", R.drawable.allergy_ig_bas),
    REGIME("minceur-1", R.drawable.allergy_regime),
    REGIME_CETOGENE("cetogene", R.drawable.allergy_regime_cetogene),
    REGIME_PALEO("paleo-0", R.drawable.allergy_regime_paleo),
    SANS_GLUTTEN("100-sans-gluten-240112-206270", R.drawable.allergy_sans_glutten),
    SANS_LACTOSE("sans-lait-301211-205958", R.drawable.allergy_sans_lactose),
    SANS_OEUF("sans-oeuf-1", R.drawable.allergy_sans_oeuf),
    SUPERFOOD("superfood-0", R.drawable.allergy_superfood),
    VEGAN("vegan-1", R.drawable.allergy_vegan),
    VEGETARIEN("menu-100-vegetarien-7168", R.drawable.allergy_vegetarien),
    /**
     * Its drawable is the general one shown for unrecognised slugs.
     */
    UNDEFINED("", R.drawable.allergy_general);

    companion object {
        /**
         * Scans the entries in declaration order and returns the first exact match, else
         * UNDEFINED; getEnum("vegan-1") gives VEGAN, while getEnum("Vegan-1") gives UNDEFINED
         * because the comparison is case-sensitive.
         */
        fun getEnum(slug: String): RecipeAllergenEnum {
            var allergen = UNDEFINED
            for (entry: RecipeAllergenEnum in values()) {
                if (entry.slug == slug) {
                    allergen = entry
                    break
                }
            }
            return allergen
        }
    }
}

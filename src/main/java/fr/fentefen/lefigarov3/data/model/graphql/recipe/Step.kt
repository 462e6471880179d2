package fr.fentefen.lefigarov3.data.model.graphql.recipe

import fr.fentefen.lefigarov3.data.model.graphql.BodyItem
import fr.fentefen.lefigarov3.data.model.graphql.BodyItemType

/**
 * One preparation step. time is the timer length in seconds (performTime comes in minutes), null when the step has none.
 */
class Step(val title: String?, val bodyItems: MutableList<BodyItem>?, performTime: Int?) {

    val time: Int? = performTime?.times(60)

    val paragraphItems: List<BodyItem>
        get() = bodyItems?.filter { it.type == BodyItemType.PARAGRAPH } ?: emptyList()

    val notParagraphItems: List<BodyItem>
        get() = bodyItems?.filter { it.type != BodyItemType.PARAGRAPH } ?: emptyList()
}

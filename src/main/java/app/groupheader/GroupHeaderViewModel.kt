/*
 * Holds the group for the group header as LiveData, under a fixed default id.
 */
package app.groupheader

import androidx.lifecycle.MutableLiveData as x_2
import groupheader.GroupHeaderNavigator
import model.Identifiable
import uk.co.valroro.disciple.core.kernel.model.entity.Group

class GroupHeaderViewModel(
    override val id: String = "WALL_GROUP_HEADER",
    private val listener: GroupHeaderNavigator? = null,
    group: Group?
) : Identifiable {

    val groupLiveData = x_2<Group>()

    init {
        // postValue delivers the group later on the main thread, so observers receive it rather
        // than an immediate read.
        groupLiveData.postValue(group)
    }

}

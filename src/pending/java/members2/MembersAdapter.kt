/*
 * Shows MembersListItem cells in a RecyclerView, one MemberViewHolder per cell. setLifecycleOwner
 * must be called before holders are created, because each holder keeps the owner it was given at
 * creation. An accent colour, if set, is pushed to the holder on every bind before the item is
 * bound.
 */
package members2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorInt
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import uk.co.valroro.odins.R

class MembersAdapter(val clickListener: MembersClickListener) : RecyclerView.Adapter<MemberViewHolder>() {

	private var lifecycleOwner: LifecycleOwner? = null
	private var accentColor: Int? = null
	val items = ArrayList<MembersListItem>()

	override fun onBindViewHolder(holder: MemberViewHolder, position: Int) {
		accentColor?.let {
			holder.setTextColor(it)
		}
		holder.bind(items[position])
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberViewHolder {
		// Inflating with a null parent ignores the root layout params declared in the item layout.
		val view: View = LayoutInflater.from(parent.context).inflate(R.layout.wall_widget_members_item, null)
		return MemberViewHolder(view, lifecycleOwner, clickListener)
	}

	override fun getItemCount(): Int = items.size

	fun setItems(data: List<MembersListItem>) {
		items.clear()
		items.addAll(data)
		// Every change rebinds all cells; items are not diffed.
		notifyDataSetChanged()
	}

	fun setLifecycleOwner(lifecycleOwner: LifecycleOwner?) {
		this.lifecycleOwner = lifecycleOwner
	}

	/**
	 * Null leaves later holders with their theme colour, but holders already given a colour keep
	 * it.
	 */
	fun setAccentColor(@ColorInt color: Int?) {
		accentColor = color
	}
}

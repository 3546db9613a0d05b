/*
 * Looks up the GIF repository through a Hilt entry point on the application and builds its view
 * model around it. The two-column grid asks for the next page whenever it can no longer scroll
 * down. The search field switches between trending and search on every edit. A tap ends the
 * activity with that GIF as the result.
 */
package uk.co.valroro.domain.giphy

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.LambdaViewModelFactory
import dagger.hilt.EntryPoint
import dagger.hilt.android.EntryPointAccessors
import giphy2.GiphyRepository
import giphy3.GiphyAdapter
import giphy3.GiphyViewModel
import uk.co.valroro.odins.R

/**
 * The GIF picker: trending GIFs, or those found for the text typed in its search field, in a grid.
 * A tapped GIF is returned with RESULT_OK under RESULT_KEY ("GIPHY_PARCELABLE"), as the
 * ActivityResultHandler and GiphyNavigation read it; back returns no result.
 */
class GiphyActivity : AppCompatActivity() {

    /**
     * Lets the activity fetch GiphyRepository from the application component without field
     * injection.
     */
    @EntryPoint
    interface Dependencies {
        fun giphyRepository(): GiphyRepository
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_giphy)
        val repository = EntryPointAccessors.fromApplication(applicationContext, Dependencies::class.java).giphyRepository()
        val viewModel = ViewModelProvider(this, LambdaViewModelFactory { GiphyViewModel(repository) })
            .get(GiphyViewModel::class.java)

        // The second callback argument is not read; the tapped GIF is put under RESULT_KEY, which
        // GiphyNavigation reads with getParcelableExtra.
        val adapter = GiphyAdapter { gif, _ ->
            setResult(RESULT_OK, Intent().putExtra(RESULT_KEY, gif))
            finish()
        }
        val list = findViewById<RecyclerView>(R.id.giphy_list)
        list.layoutManager = GridLayoutManager(this, 2)
        list.adapter = adapter
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Checked on every scroll callback, so loadNextPage can be called several times
                // while the list sits at the bottom.
                if (!recyclerView.canScrollVertically(1)) viewModel.loadNextPage()
            }
        })
        viewModel.results.observe(this) { adapter.submitList(it) }

        findViewById<EditText>(R.id.giphy_search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Blank text, including text of only spaces, goes back to trending. Otherwise the
                // trimmed text is searched on each change; for example, " cats " searches "cats".
                if (s.isBlank()) viewModel.loadTrending() else viewModel.search(s.toString().trim())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        // Only a fresh start loads trending. After recreation the view model keeps its results,
        // and the observer receives them again.
        if (savedInstanceState == null) viewModel.loadTrending()
    }

    companion object {
        /**
         * GiphyNavigation's contract reads the result under this key too, so both sides must use
         * the same one.
         */
        const val RESULT_KEY = "GIPHY_PARCELABLE"
    }
}

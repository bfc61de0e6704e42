/*
 * Drives the SDK from an activity: after init, it creates two Book contents one after another,
 * then searches for books with a year below 2000 and shows the outcome on screen. Each step starts
 * only from the previous step's onSuccess, so a failure anywhere shows its message and ends the
 * chain. result stays null until show runs.
 */
package com.obsalio.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.obsalio.mobile.Obsalio;
import com.obsalio.mobile.ObsalioCallback;
import com.obsalio.mobile.ObsalioContent;
import com.obsalio.mobile.ObsalioException;
import com.obsalio.mobile.ObsalioService;

import java.util.List;

/**
 * An app's activity that uses the SDK: it starts it (assets/obsalio.properties points it at the
 * backend), creates two books and searches them.
 */
public class ExampleActivity extends Activity {

	private TextView output;
	/**
	 * Volatile so that getResult, which may be called from another thread, sees the latest text
	 * that show wrote.
	 */
	private volatile String result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		output = new TextView(this);
		setContentView(output);

		Obsalio.init(this, "example-api-key");
		create("Dune", 1965, new Runnable() {
			@Override
			public void run() {
				create("Solaris", 1961, new Runnable() {
					@Override
					public void run() {
						search();
					}
				});
			}
		});
	}

	/**
	 * next runs only after this create succeeds. An ObsalioException thrown while building the
	 * content is reported the same way as a failed request.
	 */
	private void create(String title, int year, final Runnable next) {
		try {
			ObsalioContent book = new ObsalioContent("Book");
			book.add("title", title);
			book.add("year", year);
			book.createInBackground(new ObsalioCallback<ObsalioContent>() {
				@Override
				public void onSuccess(ObsalioContent created) {
					next.run();
				}

				@Override
				public void onFail(ObsalioException e) {
					show("Create failed: " + e.getMessage());
				}
			});
		} catch (ObsalioException e) {
			show("Create failed: " + e.getMessage());
		}
	}

	private void search() {
		ObsalioService books = new ObsalioService("Book");
		books.whereLessThan("year", 2000);
		books.searchInBackground(new ObsalioCallback<List<ObsalioContent>>() {
			@Override
			public void onSuccess(List<ObsalioContent> found) {
				StringBuilder text = new StringBuilder("Found " + found.size() + " books:");
				for (ObsalioContent book : found) {
					// A book whose fields cannot be read adds an unreadable line instead of
					// dropping the whole list, and the count in the heading still includes it.
					try {
						text.append("\n  ").append(book.getString("title")).append(" (").append(book.getInt("year"))
								.append(") at ").append(book.getPath());
					} catch (ObsalioException e) {
						text.append("\n  unreadable: ").append(e.getMessage());
					}
				}
				show(text.toString());
			}

			@Override
			public void onFail(ObsalioException e) {
				show("Search failed: " + e.getMessage());
			}
		});
	}

	private void show(String text) {
		output.setText(text);
		result = text;
	}

	/**
	 * What the activity showed at last, or null while it works.
	 */
	public String getResult() {
		return result;
	}
}

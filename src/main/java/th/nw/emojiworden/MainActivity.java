/*
 * Shows the game screen, labelled "Game " followed by the myChoice extra from the starting intent.
 * Without that extra the label reads "Game null".
 */
package th.nw.emojiworden;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		String myChoice = getIntent().getStringExtra("myChoice");
		TextView choice = (TextView) findViewById(R.id.game_choice);
		choice.setText("Game " + myChoice);
	}
}

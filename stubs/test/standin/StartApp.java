package standin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.baidu.hi.blog.BlogTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README: mvn -q test -Dtest=StartApp): runs the app as the host would here. It
 * starts the stand-in servers (they set the proxy properties), launches the launcher activity under
 * Robolectric and follows what the app starts (AppHost), then prints the screen reached and saves a
 * picture of it as target/start-screen.png.
 */
@RunWith(BlogTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		BlogServer.start();
		Activity screen = AppHost.launch();
		View decor = screen.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(picture));
		File file = new File("target", "start-screen.png");
		OutputStream out = new FileOutputStream(file);
		try {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		System.out.println("Screen reached: " + screen.getClass().getName() + ", picture: " + file);
	}
}

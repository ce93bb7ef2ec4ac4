import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest extends GameTest {

    @Test
    public void startShowsTheSplashThenTheMainMenu() {
        waitFor(() -> canvas.controller.state == 1);
        assertEquals(0, canvas.mode);
    }
}

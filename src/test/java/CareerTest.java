import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One career, step by step in name order, through the real MIDlet and keys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CareerTest
{
    @Test
    public void step1NameAndTeamAreTypedOnTheKeyboard() throws Exception
    {
        GameCanvas c = Game.toMainMenu();
        // Entry 1 of the main menu leads to state 9; DOWN then FIRE opens the name entry, state
        // 10.
        Game.menu(1);
        Game.waitFor(9, 2000);
        Game.keys(new int[] { Game.DOWN, Game.FIRE });
        Game.waitFor(10, 2000);
        // the cursor starts on delete (41): clear "PLAYER", then type A, B and a space
        for(int i = 0; i < 7; i++)
            Game.press(Game.FIRE);
        // Seven presses of delete clear the six letters of "PLAYER", and the seventh, on an empty
        // name, leaves the length at 0.
        assertEquals(0, c.playerNameLength);
        Game.keys(new int[] { Game.UP, Game.UP, Game.UP, Game.UP, Game.LEFT, Game.FIRE, Game.RIGHT, Game.FIRE });
        // Four DOWNs bring the cursor back to cell 40, the space button, so the name reads "AB "
        // after the three FIREs.
        Game.keys(new int[] { Game.DOWN, Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE });
        assertEquals(40, c.cursorPos);
        assertEquals("AB ", String.valueOf(c.playerName).substring(0, 3));
        // Ten more spaces on a name of 3 would make 13; the length stops at 12.
        for(int i = 0; i < 10; i++)
            Game.press(Game.FIRE);
        assertEquals("at most 12", 12, c.playerNameLength);
        // RIGHT moves from space (40) to delete (41) and FIRE removes one letter, 12 to 11;
        // SOFT_RIGHT leaves for state 9.
        Game.keys(new int[] { Game.RIGHT, Game.FIRE, Game.SOFT_RIGHT });
        Game.waitFor(9, 2000);
        assertEquals(11, c.playerNameLength);
        // The second FIRE deletes one letter of the team name, which therefore started with six.
        Game.keys(new int[] { Game.DOWN, Game.FIRE, Game.FIRE, Game.SOFT_RIGHT });
        assertEquals("one letter of the team deleted", 5, c.teamNameLength);
    }

    @Test
    public void step2BikesAndFlagsStepWithLeftAndRight() throws Exception
    {
        GameCanvas c = Game.canvas;
        // Four steps right end on bike 7 because 4, 5 and 6 are passed over; one LEFT then goes
        // straight back to 3.
        Game.keys(new int[] { Game.DOWN, Game.FIRE, Game.RIGHT, Game.RIGHT, Game.RIGHT, Game.RIGHT });
        assertEquals("bikes 4 to 6 are skipped", 7, c.bikeIndex);
        // DOWN and FIRE open the nationality screen, state 13, where LEFT sets nationality 7.
        Game.keys(new int[] { Game.LEFT, Game.SOFT_RIGHT, Game.DOWN, Game.FIRE, Game.LEFT });
        assertEquals(3, c.bikeIndex);
        assertEquals(13, GameCanvas.gameState);
        assertEquals(7, c.nationality);
        Game.press(Game.SOFT_RIGHT);
        Game.waitFor(9, 2000);
    }

    @Test
    public void step3EveryPointIsSpentBeforeTheSchedule() throws Exception
    {
        GameCanvas c = Game.canvas;
        while(c.riderMenuIndex > 0)
            Game.press(Game.UP);
        // The points screen opens with a pool of 18, and FIRE will not leave it until the pool is
        // empty.
        Game.keys(new int[] { Game.FIRE, Game.FIRE });
        Game.waitFor(15, 2000);
        assertEquals(18, c.bonus);
        Game.press(Game.FIRE);
        assertEquals("pool not empty", 15, GameCanvas.gameState);
        // Two points added and one taken back leave creditValues[0] at 1 and the pool at 17.
        Game.keys(new int[] { Game.RIGHT, Game.RIGHT, Game.LEFT });
        assertEquals(1, c.creditValues[0]);
        assertEquals(17, c.bonus);
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        // Seventeen RIGHTs on row 2 spend the whole pool there, so FIRE can move on to state 16.
        for(int i = 0; i < 17; i++)
            Game.press(Game.RIGHT);
        assertEquals(17, c.creditValues[2]);
        Game.press(Game.FIRE);
        Game.waitFor(16, 2000);
        assertEquals(17, c.rideStats[2]);
    }

    @Test
    public void step4RoundOneIsPractisedQualifiedAndRacedForPoints() throws Exception
    {
        GameCanvas c = Game.canvas;
        Game.press(Game.FIRE);
        Game.waitFor(17, 2000);
        Game.press(Game.FIRE);
        Game.waitFor(3, 2000);
        // A carState of -1 for rider 1 marks a session with no other riders.
        assertEquals("practice is ridden alone", -1, c.carState[1]);
        Game.rideToFinish();
        Game.waitFor(17, 3000);
        Game.keys(new int[] { Game.DOWN, Game.FIRE });
        Game.waitFor(3, 2000);
        assertEquals(1, c.session);
        // Up to 500 riding steps, stopping once the line has been crossed twice.
        for(int i = 0; i < 500 && c.lineCrossings[0] < 2; i++)
            Game.rideOn();
        // qualifyingTimeLimit is pulled down to the clock reached so far; rideToFinish then waits
        // for finishTime to be set.
        c.qualifyingTimeLimit = c.clock;
        Game.rideToFinish();
        assertEquals("grid place from the best lap", c.qualifyingRank, c.playerRank);
        assertEquals(1, c.qualified);
        int grid = c.playerRank;
        Game.press(Game.SOFT_RIGHT);
        Game.waitFor(17, 2000);
        assertEquals("qualifying is not ridden twice", 2, c.session);
        Game.press(Game.FIRE);
        Game.waitFor(3, 2000);
        assertEquals(grid, c.playerRank);
        Game.rideToFinish();
        int place = c.playerRank;
        int total = 0;
        for(int k = 0; k < 8; k++)
            total += c.scores[k];
        // All eight place points, 25 + 20 + 16 + 13 + 11 + 10 + 9 + 8, make 112, one place for
        // each rider.
        assertEquals(112, total);
        assertEquals(GameTables.positionPoints[place - 1], c.scores[0]);
        Game.keys(new int[] { Game.SOFT_RIGHT, Game.SOFT_RIGHT });
        assertEquals(2, c.roundNo);
        assertEquals(1, c.trackIndex);
        // First place earns 3 bonus points, third 1, fourth and below none; only with a bonus does
        // the game stop at the points screen, state 15.
        assertEquals("bonus points by place", place < 4 ? 4 - place : 0, c.bonus);
        Game.waitFor(place < 4 ? 15 : 17, 2000);
    }

    @Test
    public void step5CareerIsSavedAndContinued() throws Exception
    {
        GameCanvas c = Game.canvas;
        // Either branch ends on state 16: any bonus is spent first, otherwise SOFT_RIGHT goes on.
        if(GameCanvas.gameState == 15)
        {
            while(c.bonus > 0)
                Game.press(Game.RIGHT);
            Game.press(Game.FIRE);
        }
        else
        {
            Game.press(Game.SOFT_RIGHT);
        }
        Game.waitFor(16, 2000);
        String name = String.valueOf(c.playerName);
        int points = c.scores[0];
        int credits = c.creditValues[2];
        // Leaving to the main menu resets roundNo to 1, so the values read back below can only
        // come from the save.
        Game.keys(new int[] { Game.SOFT_RIGHT, Game.UP, Game.FIRE });
        Game.waitFor(5, 2000);
        assertEquals("the career in play is closed", 1, c.roundNo);
        // a new start of the game has the default name until the save is read
        c.playerName = "PLAYER      ".toCharArray();
        Game.menu(1);
        // Entry 1 with a saved career asks first; UP then FIRE answers yes and loads it.
        assertEquals("continue?", 1, c.continuePrompt);
        Game.keys(new int[] { Game.UP, Game.FIRE });
        Game.waitFor(16, 2000);
        assertEquals(name, String.valueOf(c.playerName));
        assertEquals(2, c.roundNo);
        assertEquals(1, c.trackIndex);
        assertEquals(points, c.scores[0]);
        assertEquals(credits, c.creditValues[2]);
    }

    @Test
    public void step6TheCareerEndsAfterTheNinthRound() throws Exception
    {
        GameCanvas c = Game.canvas;
        // as if rounds 2 to 8 had been ridden
        c.roundNo = 9;
        while(c.trackIndex < 8)
            Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.waitFor(17, 2000);
        Game.keys(new int[] { Game.DOWN, Game.DOWN, Game.FIRE });
        Game.waitFor(3, 2000);
        assertEquals(2, c.session);
        Game.rideToFinish();
        // After the final results the career is reset to round 1 and track 0.
        Game.keys(new int[] { Game.SOFT_RIGHT, Game.SOFT_RIGHT });
        Game.waitFor(5, 2000);
        assertEquals(1, c.roundNo);
        assertEquals(0, c.trackIndex);
    }
}

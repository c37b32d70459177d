/*
 * Computes screen coordinates for a nine-seat poker table. setup builds static arrays of seat,
 * bid, marker, community-card and user-card points, plus the pot point and four button x values,
 * then shifts them for the aspect ratio. Accessors return the stored points, or a new zero point
 * for an index that is too high. A negative index is not guarded and throws. setup must run before
 * any accessor, because the arrays are null until then.
 */
package net.evneza.instapoker;

import android.graphics.Point;

import java.util.Arrays;

public class Positions {

    public static Integer[] kButtonPosX;
    /**
     * Bound for the seat loops and seat-index checks; setup supplies exactly nine points per seat
     * array.
     */
    public static int MAX_PLAYERS = 9;

    public enum AspectRatio {
        ONE_POINT_FIVE_TO_ONE,
        FOUR_TO_THREE,
        SIXTEEN_TO_NINE,
    }

    /**
     * Every call rebuilds the arrays from fresh literals, so calling setup again resets the aspect
     * adjustment instead of compounding it.
     */
    public static void setup(AspectRatio aspectRatio) {
        kButtonPosX = Arrays.asList(
            384,
            287,
            101,
            6).toArray(new Integer[0]);

        playerPositions = Arrays.asList(
            new Point(240, 265),
            new Point(141, 240),
            new Point(47, 208),
            new Point(47, 86),
            new Point(141, 48),
            new Point(339, 48),
            new Point(433, 86),
            new Point(433, 208),
            new Point(339, 240)
        ).toArray(new Point[0]);

        playerBidPositions = Arrays.asList(
            new Point(240, 195),
            new Point(163, 188),
            new Point(115, 173),
            new Point(115, 121),
            new Point(162, 100),
            new Point(321, 100),
            new Point(361, 121),
            new Point(361, 173),
            new Point(321, 188)
        ).toArray(new Point[0]);

        playerMarkerPositions = Arrays.asList(
            new Point(218, 199),
            new Point(140, 188),
            new Point(91, 168),
            new Point(91, 130),
            new Point(137, 96),
            new Point(345, 96),
            new Point(389, 130),
            new Point(389, 168),
            new Point(340, 188)
        ).toArray(new Point[0]);

        cardPositions = Arrays.asList(
            new Point(174, 150),
            new Point(207, 150),
            new Point(240, 150),
            new Point(273, 150),
            new Point(306, 150)
        ).toArray(new Point[0]);

        userCardPositions = Arrays.asList(
            new Point(224, 255),
            new Point(257, 255)
        ).toArray(new Point[0]);

        potPosition = new Point(240, 83);

        // Now adjust for various aspect ratios.
        switch (aspectRatio) {
            // Widens x by dividing by 0.9375 and moves y down 32. The compound assignment
            // truncates back to int: seat 1 x 141 becomes 150, and seat 0 goes from (240,265) to
            // (256,297).
            case FOUR_TO_THREE:
                for (int i = 0; i < MAX_PLAYERS; i++) {
                    playerPositions[i].x /= 0.9375F;
                    playerPositions[i].y += 32;

                    playerBidPositions[i].x /= 0.9375F;
                    playerBidPositions[i].y += 32;

                    playerMarkerPositions[i].x /= 0.9375F;
                    playerMarkerPositions[i].y += 32;
                }
                for (int i = 0; i < 5; i++) {
                    cardPositions[i].x /= 0.9375F;
                    cardPositions[i].y += 32;
                }
                int numUserCards = 2;
                for (int i = 0; i < numUserCards; i++) {
                    userCardPositions[i].x /= 0.9375F;
                    userCardPositions[i].y += 32;
                }
                potPosition.x /= 0.9375F;
                potPosition.y += 32;
                for (int i = 0; i < 4; i++) {
                    // The Integer elements need this explicit int cast; for example, 384 becomes
                    // 409.
                    kButtonPosX[i] = (int) (kButtonPosX[i] / 0.9375F);
                }
                break;
            // Only shifts x right by 44; for example, seat 0 x 240 becomes 284.
            case SIXTEEN_TO_NINE:
                for (int i = 0; i < MAX_PLAYERS; i++) {
                    playerPositions[i].x += 44;
                    playerBidPositions[i].x += 44;
                    playerMarkerPositions[i].x += 44;
                }
                for (int i = 0; i < 5; i++) {
                    cardPositions[i].x += 44;
                }
                int numberOfUserCards = 2;
                for (int i = 0; i < numberOfUserCards; i++) {
                    userCardPositions[i].x += 44;
                }
                potPosition.x += 44;
                for (int i = 0; i < 4; i++) {
                    kButtonPosX[i] += 44;
                }

                break;
            // ONE_POINT_FIVE_TO_ONE keeps the base literals.
            default:
                break;
        }
    }

    static Point[] playerPositions;
    static Point[] playerBidPositions;
    static Point[] playerMarkerPositions;
    static Point[] cardPositions;
    static Point[] userCardPositions;
    static Point potPosition;

    public static Point pot() {
        return potPosition;
    }

    public static Point player(int i) {
        // The stored Point itself is returned, so a caller that changes it moves that seat for
        // every later caller.
        return i < MAX_PLAYERS ? playerPositions[i] : new Point();
    }

    public static Point playerBid(int i) {
        return i < MAX_PLAYERS ? playerBidPositions[i] : new Point();
    }

    public static Point playerMarker(int i) {
        return i < MAX_PLAYERS ? playerMarkerPositions[i] : new Point();
    }

    /**
     * Copies the seat point. Seats 0–4 put the card 35 px right of the seat and seats 5–8 put it
     * 30 px left, both 21 px down; for example, seat 0 at (240,265) gives (275,286).
     */
    public static Point playerSmallCard1(int i) {
        if (i < MAX_PLAYERS) {
            Point p = new Point(player(i));
            if (i < 5) {
                p.x += 35;
                p.y += 21;
            } else {
                p.x -= 30;
                p.y += 21;
            }
            return p;
        }
        return new Point();
    }

    public static Point playerSmallCard2(int i) {
        if (i < MAX_PLAYERS) {
            // The second card sits 8 px right of the first on seats 0–4 and 7 px right on seats
            // 5–8, and 1 px lower on both.
            Point p = new Point(playerPositions[i]);
            if (i < 5) {
                p.x += 43;
                p.y += 22;
            } else {
                p.x -= 23;
                p.y += 22;
            }
            return p;
        }
        return new Point();
    }

    /**
     * Only indices 0–4 exist, for the five community cards.
     */
    public static Point card(int i) {
        return i < 5 ? cardPositions[i] : new Point();
    }

    public static Point userCard(int i) {
        return i < 2 ? userCardPositions[i] : new Point();
    }

    /**
     * Card 0 moves 18 right and card 1 moves 5 left, both 10 down. With the base layout this gives
     * (242,265) and (252,265), so the two small cards overlap 10 px apart.
     */
    public static Point userSmallCard(int i) {
        if (i >= 2)
            return new Point();
        else if (i == 0) {
            Point p = new Point(userCardPositions[0]);
            p.x += 18;
            p.y += 10;
            return p;
        } else {
            Point p = new Point(userCardPositions[i]);
            p.x -= 5;
            p.y += 10;
            return p;
        }
    }


}

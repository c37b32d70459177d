/*
 * Loads the player profiles from the profile data source once, when the shared static instance is
 * built, and hands that list to callers. If the stored table comes back empty, the constructor
 * builds a fixed set of playing-style, skill-level and table-seat profiles, keeps it in memory and
 * writes each entry through a fresh data source. profileWithName looks up a profile in that
 * in-memory list, ignoring case, spaces and non-ASCII characters. The list filled at construction
 * is the only state, and nothing in this class reloads it later.
 */
package net.evneza.instapoker.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.evneza.instapoker.DataSources.PlayerProfileDataSource;
import net.evneza.instapoker.InstaPokerActivity;

public class PlayerProfiles extends BaseModel {
	
	/**
	 * Created when the class is first loaded, so the database read and any seeding run at that
	 * moment. InstaPokerActivity.instance must already hold the activity by then, because the
	 * constructor reads it.
	 */
	static public PlayerProfiles playerProfiles = new PlayerProfiles();

	/**
	 * Holds either the rows returned by getAllPlayers or the seed list built in the constructor.
	 * profiles() returns this same object, so a caller's changes to it are seen by
	 * profileWithName.
	 */
	List<PlayerProfile> profileList;
	
	@Override
	protected void deserialize(Gson gson, String jsonData) {

	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public List<PlayerProfile> profiles() {
		
		return profileList;
		
	}

	
	/**
	 * Seeding depends only on the first read coming back empty, so a table that already has rows
	 * is never reseeded here and its rows are used as stored.
	 */
	public PlayerProfiles() {
		
		// The context comes from a static field rather than a parameter, which ties construction
		// to the activity already existing.
		InstaPokerActivity context = InstaPokerActivity.instance;
		PlayerProfileDataSource playerDataSource = new PlayerProfileDataSource(context);
		profileList = playerDataSource.getAllPlayers();
		
		// First run: seed the database with the built-in profiles
		if (profileList.isEmpty()) {
			// Swaps the empty result from the data source for a new ArrayList owned by this class,
			// so the adds below work whatever list type the data source returned.
			profileList = new ArrayList<PlayerProfile>();
			
			PlayerProfile profile;

			// Each entry gets its own new PlayerProfile. Only the local variable is reused, so the
			// list holds distinct objects and later setters do not overwrite earlier entries.
			profile = new PlayerProfile(context);
			// Stored capitalised. profileWithName also maps the exact query "unknown" to this
			// spelling before comparing.
			profile.setName("Unknown");
			profile.setSkill("Unknown");
			profile.setDescription("This player style is not known.");
			profileList.add(profile);

			profile = new PlayerProfile(context);
			profile.setName("Clown");
			// Skill is free text such as "Weak", "Star" or "Strong-Tight". Nothing here checks it
			// against a fixed set.
			profile.setSkill("Weak");
			profile.setDescription("This player escaped from the local circus and has found his way to your poker table. He clearly doesn't belong here, but he doesn't seem to know that. He will play a wide variety of weak hands for all sorts of dim-witted reasons, and you can count on him playing them all poorly. He won't have a logical basis for his plays, so look for spots where things just don't add up. You may recognize him by his willingness to talk mindless poker strategy, his utter disregard for logic, or his big red shoes.");
			profileList.add(profile);

			profile = new PlayerProfile(context);
			profile.setName("Donkey");
			profile.setSkill("Weak");
			profile.setDescription("His loose, passive style makes him a great addition to the game and one of the easiest to play against. His wide hand selection means he'll be splashing around in a lot of pots, but will rarely put us to difficult decisions since he's mostly calling. He's hard to bluff, so we should generally be betting our value hands to get paid off. This player is commonly referred to as a \"calling station\".");
			profileList.add(profile);

			profile = new PlayerProfile(context);
			profile.setName("Doormat");
			profile.setSkill("Weak");
			profile.setDescription("His tight, passive style makes him easy to walk all over. He will mostly be playing good starting hands, and generally won't continue after the flop without top pair or better or a big draw. His weak play makes him a prime target for bluffing, but if he's sticking around he has something worth playing. He won't be raising often, so they should be respected.");
			profileList.add(profile);

			profile = new PlayerProfile(context);
			profile.setName("Maniac");
			profile.setSkill("Weak");
			profile.setDescription("His loose, aggressive style means he's playing a lot of pots and generally raising or reraising. Because of his wide hand selection, he'll be playing from behind a lot and will have to bluff somewhat frequently to make his style work. He can dust off a lot of money very quickly, but when things are going his way he can build up a pile faster than anyone. He can be very dangerous so it's important to be aware of his position when he's in the pot.");
			profileList.add(profile);

			profile = new PlayerProfile(context);
			profile.setName("Scientist");
			profile.setSkill("Strong-Tight");
			profile.setDescription("His tight, aggressive style makes him a formidable opponent. He'll be playing mostly solid hands, and generally putting pressure on opponents when he enters a pot. He'll get out of line occasionally, but will mainly play solid, strong poker.");
			profileList.add(profile);

			profile = new PlayerProfile(context);
			profile.setName("Low-Stakes Pro");
			profile.setSkill("Star");
			profile.setDescription("Plays for a living but that doesn't mean he's the best. He's experienced and plays fairly well fundamentally, but won't make many advanced or overly risky plays. He has a style that works for him, and doesn't deviate from it often. He will make mistakes, but play most of his hands well and is especially adept at getting value from weak players.");
			profileList.add(profile);

			profile = new PlayerProfile(context);
			profile.setName("Mid-Stakes Pro");
			profile.setSkill("Star");
			profile.setDescription("Your classic grinder. He plays well and makes his living from the proverbial \"tourists\" who don't play for a living. He has his style where he feels comfortable, but will deviate from it occasionally as he sees fit. He beats the mid-level games, but hasn't moved up to play against the top players either for lack of money, courage, talent, or all three.");
			profileList.add(profile);

			profile = new PlayerProfile(context);
			profile.setName("Top Pro");
			profile.setSkill("Star");
			profile.setDescription("He is the pro's pro. He can play all of the styles well, and will adjust to the situations at hand. He is unpredictable, and willing to make any play he believes is correct for the given situation. We're going to really have to think to beat this player. Fortunately, we won't run into him all that often unless we're in the biggest and toughest games.");
			profileList.add(profile);

			profile = new PlayerProfile(context);
			profile.setName("Antonio");
			profile.setSkill("Star");
			profile.setDescription("Plays very loose and even more aggressively. Will take over a table if his opponents let him, and will raise and reraise a very wide range of hands preflop. His \"any two cards\" style makes him very hard to put on a hand, and makes him very dangerous to play big pots with. Combat his talent by playing better hands, preferably in position. If you do make a big hand, consider trapping him, as weakness is occasionally not knowing when you give up on a big bluff.");
			profileList.add(profile);

			profile = new PlayerProfile(context);
			profile.setName("Elephant");
			profile.setSkill("Weak");
			profile.setDescription("Plays many pots but will avoid trash hands. Has great difficulties to fold any hand with value regardless of clear evidence that stronger hands likely to beat him. Raises only superior hands but will always call.");
			profileList.add(profile);
			
			profile = new PlayerProfile(context);
			profile.setName("Mouse");
			profile.setSkill("Weak");
			profile.setDescription("Plays only top hands and rarely raises. Will fold to a bet if does not hit the flop or if hits the flop but over cards are on the board.");
			profileList.add(profile);
			
			profile = new PlayerProfile(context);
			profile.setName("Experienced");
			profile.setSkill("Strong–Solid");
			profile.setDescription("Knows the theory of poker plays position, probabilities, people and the cards well. Not as good as an expert in reading people and extracting maximum value from hands. Can get into tilt. Likes to keep pots small and will go all-in only with very strong hands and will call all-in only with nuts. May have difficulties folding strong hands to big bets because he hates to be bluffed.");
			profileList.add(profile);
			
			profile = new PlayerProfile(context);
			profile.setName("Lion");
			profile.setSkill("Strong-Loose");
			profile.setDescription("Knows the theory of poker plays position, probabilities, people and cards well. Likes to target weaknesses and vulnerable stacks and aims at busting his opponents generating maximum value for himself. May enter a pot with any hand and bluff weak opponents out of the hand. May bluff all-in against tight opponent or may go all-in for the win against a loose opponent. Has a lot of patience and can wait for the right opportunities to attack.");
			profileList.add(profile);
			
			profile = new PlayerProfile(context);
			profile.setName("Poker-Pro");
			profile.setSkill("Star");
			profile.setDescription("Expert in the theory of poker plays position, probabilities, people and cards well. Likes to target weaknesses and vulnerable stacks and aims at busting his opponents generating maximum value for himself. May enter a pot with any hand and bluff weak opponents out of the hand. May bluff all-in against tight opponent or may go all-in for the win against a loose opponent. Has a lot of patience and can wait for the right opportunities to attack.");
			profileList.add(profile);
			
			profile = new PlayerProfile(context);
			profile.setName("Loose-Aggressive");
			profile.setSkill("Strong-Loose");
			profile.setDescription("Plays a lot of hands and raises and bluffs often");
			profileList.add(profile);
			
			profile = new PlayerProfile(context);
			// This stored name has a space after the hyphen. profileWithName strips spaces on both
			// sides, so the query "loose-passive" becomes "loose-passive" and matches
			// "Loose-Passive" once this name is normalised.
			profile.setName("Loose- Passive");
			profile.setSkill("Weak");
			profile.setDescription("Plays a lot of hands, calls other players bets but rarely raises or bluffs");
			profileList.add(profile);
			
			profile = new PlayerProfile(context);
			profile.setName("Tight-Passive");
			profile.setSkill("Weak");
			profile.setDescription("Plays only premium hands out of position and rarely speculative hands in position, calls other players bets but rarely raises or bluffs");
			profileList.add(profile);
			
			profile = new PlayerProfile(context);
			profile.setName("Tight-Aggressive");
			profile.setSkill("Strong-Tight");
			profile.setDescription("Plays only premium hands out of position and rarely speculative hands in position, raises and bluffs often");
			profileList.add(profile);

			profile = new PlayerProfile(context);
			profile.setName("Antonio Esfandiari");
			profile.setSkill("Star");
			profile.setDescription("");
			profileList.add(profile);

			profile = new PlayerProfile(context);
			profile.setName("Sam Trickett");
			profile.setSkill("Star");
			profile.setDescription("");
			profileList.add(profile);

			profile = new PlayerProfile(context);
			profile.setName("Richard Yong");
			profile.setSkill("Star");
			profile.setDescription("");
			profileList.add(profile);

			profile = new PlayerProfile(context);
			profile.setName("David Einhorn");
			profile.setSkill("Star");
			profile.setDescription("");
			profileList.add(profile);

			profile = new PlayerProfile(context);
			// This name contains a non-ASCII letter, which profileWithName removes from both the
			// query and the stored name. A query that includes the letter, or leaves it out
			// entirely, reduces to the same text and matches.
			profile.setName("Guy Lalibert\u00e9");
			profile.setSkill("Star");
			profile.setDescription("");
			profileList.add(profile);

			profile = new PlayerProfile(context);
			profile.setName("Phil Hellmuth");
			profile.setSkill("Star");
			profile.setDescription("");
			profileList.add(profile);

			profile = new PlayerProfile(context);
			profile.setName("Brian Rast");
			profile.setSkill("Star");
			profile.setDescription("");
			profileList.add(profile);

			profile = new PlayerProfile(context);
			profile.setName("Bobby Baldwin");
			profile.setSkill("Star");
			profile.setDescription("");
			profileList.add(profile);

			// The seat profiles run in preflop acting order for a nine-player table, from the
			// first seat after the Big Blind round to the Big Blind. Their descriptions count down
			// from 8 to 0 players still to act.
			profile = new PlayerProfile(context);
			profile.setName("UTG");
			profile.setSkill("Star");
			profile.setDescription("Early Position - This seat is to the left of the Big Blind and is first to act preflop.  There are 8 players after this player who have not acted yet preflop.");
			profileList.add(profile);

			profile = new PlayerProfile(context);
			// The plus sign is kept by profileWithName, which removes only spaces and non-ASCII
			// characters. "utg+1" matches this entry, while "utg1" does not.
			profile.setName("UTG+1");
			profile.setSkill("Star");
			profile.setDescription("Early Position - This seat is to the left of UTG and is second to act preflop.  There are 7 players after this player who have not acted yet preflop.");
			profileList.add(profile);

			profile = new PlayerProfile(context);
			profile.setName("MP1");
			profile.setSkill("Star");
			profile.setDescription("Middle Position - This seat is the first middle position seat.  There are 6 players after this player who have not acted yet preflop.");
			profileList.add(profile);
			
			profile = new PlayerProfile(context);
			profile.setName("MP2");
			profile.setSkill("Star");
			profile.setDescription("Middle Position - This seat is the second middle position seat.  There are 5 players after this player who have not acted yet preflop.");
			profileList.add(profile);
			
			profile = new PlayerProfile(context);
			profile.setName("Hijack");
			profile.setSkill("Star");
			profile.setDescription("Middle Position - The Hijack is the last middle position seat.  There are 4 players after this player who have not acted yet preflop.");
			profileList.add(profile);
			
			profile = new PlayerProfile(context);
			profile.setName("Cutoff");
			profile.setSkill("Star");
			profile.setDescription("Late Position - The Cutoff is the first late position seat.  There are 3 players after this player who have not acted yet preflop.");
			profileList.add(profile);
			
			profile = new PlayerProfile(context);
			profile.setName("Button");
			profile.setSkill("Star");
			profile.setDescription("Late Position - The Button is the last late position seat.  There are 2 players after this player who have not acted yet preflop.");
			profileList.add(profile);
			
			profile = new PlayerProfile(context);
			profile.setName("SB");
			profile.setSkill("Star");
			profile.setDescription("The Small Blind is to the left of the Button.  Only the Big Blind is yet to act after this player preflop.");
			profileList.add(profile);
			
			profile = new PlayerProfile(context);
			profile.setName("BB");
			profile.setSkill("Star");
			profile.setDescription("The Big Blind is two to the left of the Button.  There are no players after this player who have not acted yet preflop.");
			profileList.add(profile);
			
			// Inserts run only after the whole list is built, in list order. A new data source is
			// created for each profile. Once these rows exist, a later construction finds a
			// non-empty table and skips the seeding branch. The in-memory list is kept as built
			// and is not re-read after inserting.
			for (PlayerProfile item: profileList) {
				new PlayerProfileDataSource(context).insertProfile(item);
			}
		}
		
	}
	
	/**
	 * Scans the list in order and returns the first profile whose normalised name equals the
	 * normalised query, or null if none matches. name must not be null, since compareTo is called
	 * on it directly. For example, "tight-aggressive" matches "Tight-Aggressive" through the
	 * case-insensitive compare, and "top pro" matches "Top Pro" once the spaces are removed.
	 */
	public PlayerProfile profileWithName(String name) {
		PlayerProfile returnProfile = null;
		String hardCodedName = name;
		// Only the exact lowercase string is rewritten here. Other casings such as "UNKNOWN" reach
		// the comparison unchanged and still match, because it ignores case.
		if (name.compareTo("unknown") == 0)
			hardCodedName = "Unknown";
		// Compare without spaces and non-ASCII characters
		hardCodedName = hardCodedName.replaceAll(" ", "");
		// Only the space character is removed above. Tabs and other whitespace stay in the query
		// and would prevent a match.
		hardCodedName = hardCodedName.replaceAll("[^\\x00-\\x7F]", "");

		for (Iterator<PlayerProfile> it = profileList.iterator(); it.hasNext();) {
			PlayerProfile profile = it.next();
			String testName = profile.getName();
			// Stored names are normalised again on every call rather than cached, so each lookup
			// runs two regex replacements per profile it passes.
			testName = testName.replaceAll(" ", "");
			testName = testName.replaceAll("[^\\x00-\\x7F]", "");
			// If two stored names reduce to the same text, the earlier entry is always the one
			// returned, because the loop stops at the first match.
			if (hardCodedName.compareToIgnoreCase(testName) == 0) {
				returnProfile = profile;
				break;
			}
		}
		return returnProfile;		
	}
	
	public ContentValues toContentValues() {
		return null;
	}

	public BaseModel cursorToModel(Cursor cursor) {
		// not needed, not implemented
		return null;
	}

}

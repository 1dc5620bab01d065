/*
 * Reads and writes posts and feedback on the Parse backend and turns posts into CardModel objects
 * for display. Post queries either block the calling thread and return a list, or run in the
 * background and hand results to a callback; in both cases found posts pass through toCardModels
 * or toCardModel. Uploading sends each photo to the photo service first, then builds Post objects
 * from the returned paths and saves them; with several cards the main post is saved only after
 * every sub post has reported back. Likes and comments are Feedback rows tied to a post and a
 * type, which loadFeedback tallies back into a card.
 */
package com.ellevan.network;

import android.app.Activity;
import android.location.Location;
import android.text.TextUtils;

import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.ellevan.media.MediaLocation;
import com.ellevan.model.CachePlace;
import com.ellevan.model.CardModel;
import com.ellevan.model.Feedback;
import com.ellevan.model.MediaManager;
import com.ellevan.model.MediaStory;
import com.ellevan.model.Place;
import com.ellevan.model.Post;
import com.ellevan.parseutil.FindCallback;
import com.ellevan.parseutil.GetCallback;
import com.ellevan.parseutil.QueryCallback;
import com.ellevan.util.Log8;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class ParseUtil {
	
	/**
	 * Row limit for getMainPosts and getNearbyPosts; the sub post queries set no limit of their
	 * own.
	 */
	public  static int pageSize = 200;
	/**
	 * Used only by getNearbyPosts, where it is the query's maximum distance in kilometers.
	 */
	public  static int nearbyRadius = 5000;
	
	/**
	 * Blocks until the query returns, with each post's author fetched in the same query. On a
	 * ParseException it logs and returns an empty list, so callers can't tell a failure from no
	 * posts.
	 */
	public static List<CardModel> getMainPosts(){
		
		ParseQuery<Post> query = ParseQuery.getQuery(Post.class.getSimpleName());
		
		query.whereEqualTo("isMainPost", true);
		query.include("user");
		query.orderByDescending("createdAt");
		query.setLimit(pageSize);
		
		List<Post> posts;
		List<CardModel> cards = new ArrayList<CardModel>();
		
		try {
			posts = query.find();
			cards = toCardModels(posts);
		
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return cards;
	}
	
	
	
	
	
	/**
	 * Results come nearest first, as whereNear orders them, rather than by date. With no location
	 * fix, or on a query error, it returns an empty list.
	 */
	public static List<CardModel> getNearbyPosts(Activity activity){
		
		MediaLocation location = new MediaLocation(activity);
		Location lastLocation = location.getBestLastLocation();
		if(lastLocation != null){
		
		List<CardModel> cards;
		
		ParseQuery<Post> query = ParseQuery.getQuery(Post.class.getSimpleName());
		query.whereEqualTo("isMainPost", true);
		
		ParseGeoPoint point= new ParseGeoPoint(lastLocation.getLatitude(), lastLocation.getLongitude());
		query.whereNear("imgLocation", point);
		query.whereWithinKilometers("imgLocation", point, nearbyRadius);
		query.include("user");
		query.setLimit(pageSize);
		
		List<Post> posts;
		try {
			posts = query.find();
			cards = toCardModels(posts);
			
			return cards;
		
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		}
		
		
		return new ArrayList<CardModel>();
		
	
		
	}
	
	/**
	 * The callback always gets toCardModel's result together with the error, so the card is null
	 * whenever no post came back.
	 */
	public static void fetchPost(final String parseObjectId, final GetCallback<CardModel> callback){
		
		ParseQuery<Post> query = ParseQuery.getQuery(Post.class.getSimpleName());
		query.whereEqualTo("objectId", parseObjectId);
		query.include("user");
		
		com.parse.GetCallback<Post> getPostCallback = new com.parse.GetCallback<Post>() {
		    public void done(Post post, ParseException e) {
		        callback.onGetResult(toCardModel(post), e);
		    }
		};
		
		query.getFirstInBackground(getPostCallback);
		
	}
	
	/**
	 * Blocking counterpart of fetchPost; returns null on any ParseException thrown by getFirst.
	 */
	public static CardModel getPost(String parseObjectId){
		
		ParseQuery<Post> query = ParseQuery.getQuery(Post.class.getSimpleName());
		query.whereEqualTo("objectId", parseObjectId);
		query.include("user");
		
		CardModel card = null;
		try {
			Post p = query.getFirst();
			card = toCardModel(p);
			
		} catch (ParseException e) {
			
			e.printStackTrace();
		}
		
		return card;
	}
	
	/**
	 * Only objectIds are read from the main post's posts array; the sub posts themselves are
	 * queried again with their authors and ordered by photoDate ascending.
	 */
	public static void loadSubPosts(Post mainPost, FindCallback<CardModel> callback){
		
		List<String> objectIds = new ArrayList<String>();
		
		List<Post> subPosts = mainPost.getList("posts");
		
		if(subPosts == null){
			
			// A main post without a posts array is reported to the callback as an error with a
			// null list, and no query is sent.
			callback.onFindResult(null, new ParseException(ParseException.OTHER_CAUSE, "Sub posts are not exist.", new Throwable()));
			
		}else{
			
			for (Post p : subPosts) {
				objectIds.add(p.getObjectId());
			}
			
		ParseQuery<Post> query = ParseQuery.getQuery(Post.class.getSimpleName());
		query.whereContainedIn("objectId", objectIds);
		query.include("user");
		query.orderByAscending("photoDate");
		
		query.findInBackground(new com.parse.FindCallback<Post>() {
		    public void done(List<Post> foundPosts, ParseException e) {
		    	callback.onFindResult(toCardModels(foundPosts), e);
		        
		    }
		});
		
		}
		
	}
	
	/**
	 * Blocking version of loadSubPosts with different edge results: an absent posts array yields
	 * an empty list, while a failed query yields null.
	 */
	public static List<CardModel> getSubPosts(Post mainPost){
		
		List<CardModel> cards;
		List<String> objectIds = new ArrayList<String>();
		
		if(mainPost.getList("posts") == null){
			
			cards = new ArrayList<CardModel>();
			
		}else{
			for (Object p : mainPost.getList("posts")) {
				objectIds.add(((Post) p).getObjectId());
			}
			
		
		ParseQuery<Post> query = ParseQuery.getQuery(Post.class.getSimpleName());
		query.whereContainedIn("objectId", objectIds);
		query.include("user");
		query.orderByAscending("photoDate");
		
		List<Post> subPosts;
		try {
			subPosts = query.find();
			cards = toCardModels(subPosts);
		} catch (ParseException e) {
			
			e.printStackTrace();
			cards = null;
		}
		
		}
		
		return cards;
	}
	
	
	
	/**
	 * When cards is null or empty nothing happens and the callback is never called. Otherwise the
	 * first card's file is uploaded, and its returned paths, the device's last location and the
	 * chosen place make the main post. With one card that post is saved directly. An upload
	 * failure reaches the callback as a ParseException wrapping the RetrofitError.
	 */
	public static void uploadPost(final Activity activity, final List<CardModel> cards, final Place place, 
			final String caption, final SaveCallback callback){
		
		if(cards==null || cards.size()==0){
			
		}else if(cards.size() == 1){
			
			final CardModel model = cards.get(0);
			
			final TypedFile typedFile = new TypedFile(model.getMimeType(), model.filePath);
			
			OctoryPostPhotoClient.getService().post(typedFile, OctoryClient.FacebookHelper.getAccessToken(), new Callback<OctoryPostPhotoClient.PhotoPath>() {
				@Override
				public void success(OctoryPostPhotoClient.PhotoPath photoPath, Response response) {
					
					MediaLocation mediaLocation = new MediaLocation(activity);
					Location location = mediaLocation.getBestLastLocation();
					
					// Device coordinates fall back to 0 without a location fix, while the geo
					// point comes from the chosen place; place.location must be non-null whenever
					// place is.
					Post post = new Post(ParseUser.getCurrentUser(), photoPath.o, photoPath.thumb, 
							caption, 
							
							place==null?null : place.name,
							model.date, 
							
							location==null?0:location.getLatitude(), 
							location==null?0:location.getLongitude(), 
							
							place==null? null : new ParseGeoPoint(place.location.latitude, place.location.longitude),
							place==null? 0: place.id, 
							place==null? null: place.provider);
					post.saveInBackground(callback);
					
					
				}
				@Override
				public void failure(RetrofitError error) {
					callback.done(new ParseException(error));
					Log8.error(error);
				}
			});
			
			
			
		}else{
			
			// With several cards, the first card's upload serves both as the main post image and
			// as the first sub post image.
			final CardModel model = cards.get(0);
			
			final TypedFile typedFile = new TypedFile(model.getMimeType(), model.filePath);
			
			OctoryPostPhotoClient.getService().post(typedFile, OctoryClient.FacebookHelper.getAccessToken(), new Callback<OctoryPostPhotoClient.PhotoPath>() {
				@Override
				public void success(OctoryPostPhotoClient.PhotoPath photoPath, Response response) {
					
					MediaLocation mediaLocation = new MediaLocation(activity);
					Location location = mediaLocation.getBestLastLocation();
					
					final Post post = new Post(ParseUser.getCurrentUser(), photoPath.o, photoPath.thumb, 
							caption, 
							
							place==null?null : place.name,
							model.date, 
							
							location==null?0:location.getLatitude(), 
							location==null?0:location.getLongitude(), 
							
							place==null? null : new ParseGeoPoint(place.location.latitude, place.location.longitude),
							place==null? 0: place.id, 
							place==null? null: place.provider);
					
					// Every card becomes a sub post that is added to the main post once saved. The
					// main post is saved once, after the last card, and the caller hears that save
					// or the first failure.
					final SaveCallback subDone = new SaveCallback() {
						// Starts at the card count and drops once per sub post outcome, success or
						// failure, and only the call that reaches zero acts. For three cards where
						// the second fails, failure holds that error from the second call, and the
						// third call passes it to the callback without saving the main post.
						int left = cards.size();
						ParseException failure;
						@Override
						public void done(ParseException e) {
							if (failure == null) failure = e;
							if (--left > 0) return;
							if (failure == null) post.saveInBackground(callback); else callback.done(failure);
						}
					};
					for(int i=0; i<cards.size(); i++){
						
						final CardModel model = cards.get(i); 
						MediaStory story = MediaManager.getStory(model);
						// The sub post caption is the card's story title, or an empty string when
						// there is no story or its title is empty.
						final String title = story!=null && !TextUtils.isEmpty(story.title)? story.title:"";
						
						// The first card's sub post reuses the main upload result photoPath, while every
						// other card is uploaded separately below.
						if(i==0){
							
							Location cardLocation = model.getLocation();
							CachePlace cardPlace = model.getCachePlace();
							
							// Place name, place id, provider and geo point come from the card's
							// own cached place and location rather than the chosen place; the
							// device coordinates are the same as the main post's.
							final Post savedPost = new Post(ParseUser.getCurrentUser(), false, photoPath.o, photoPath.thumb,
									title, 
									cardPlace==null?null :cardPlace.name,
									model.date, 
									location==null?0:location.getLatitude(), 
									location==null?0:location.getLongitude(), 
									
									cardLocation==null? null : new ParseGeoPoint(cardLocation.getLatitude(), cardLocation.getLongitude()),
									cardPlace==null? 0: cardPlace.placeId, 
									cardPlace==null? null: cardPlace.cacheProvider);
							savedPost.saveInBackground(new SaveCallback() {
								
								@Override
								public void done(ParseException e) {
									
									
									// A sub post is attached to the main post only once it is saved.
									if (e == null) post.add("posts", savedPost);
									
							        subDone.done(e);
								}
							});
							
						}else{
							
							
							final TypedFile typedFile = new TypedFile(model.getMimeType(), model.filePath);
							
							OctoryPostPhotoClient.getService().post(typedFile, OctoryClient.FacebookHelper.getAccessToken(), new Callback<OctoryPostPhotoClient.PhotoPath>() {
								@Override
								public void success(OctoryPostPhotoClient.PhotoPath photoPath, Response response) {
									Location cardLocation = model.getLocation();
									CachePlace cardPlace = model.getCachePlace();
									// Built the same way as the first card's sub post, but from
									// this card's own upload paths.
									final Post savedPost = new Post(ParseUser.getCurrentUser(), false, photoPath.o, photoPath.thumb,
											title, 
											cardPlace==null?null :cardPlace.name,
											model.date, 
											
											location==null?0:location.getLatitude(), 
											location==null?0:location.getLongitude(), 
											
											cardLocation==null? null : new ParseGeoPoint(cardLocation.getLatitude(), cardLocation.getLongitude()),
											cardPlace==null? 0: cardPlace.placeId, 
											cardPlace==null? null: cardPlace.cacheProvider);
									
									savedPost.saveInBackground(new SaveCallback() {
										
										@Override
										public void done(ParseException e) {
											
											if (e == null) post.add("posts", savedPost);
											
									        subDone.done(e);
										}
									});
									
								}
								@Override
								public void failure(RetrofitError error) {
									// A failed upload still counts down subDone, so the decision
									// about the main post waits for every card.
									subDone.done(new ParseException(error));
									Log8.error(error);
								}
							});
							
						}
						
					}
					
					
					
					
				}
				@Override
				public void failure(RetrofitError error) {
					// If the first upload fails, no sub post is created and the callback gets the
					// error directly.
					callback.done(new ParseException(error));
					Log8.error(error);
				}
			});
			
		}
		
		
		
		
	}
	
	

	public static void deletePost(Post post, DeleteCallback callback){
		
		post.deleteInBackground(callback);
		
	}
	
	
	
	/**
	 * Returns the Feedback before the save finishes, so a caller can keep it and later hand it to
	 * removeFeedback; it has no objectId until the save completes.
	 */
	public static Feedback likePost(Post post, SaveCallback callback){
		
		Feedback feedback = new Feedback();
		
		feedback.put("fromUser", ParseUser.getCurrentUser());
		feedback.put("toUser", post.getParseUser("user"));
		feedback.put("post", post);
		feedback.put("type", "like");
		
		feedback.saveInBackground(callback);
		
		return feedback;
		
	}
	
	public static void removeFeedback(Feedback feedback, DeleteCallback callback){
		
		feedback.deleteInBackground(callback);
		
	}
	
	
	/**
	 * A comment is a Feedback row of type comment with a content field; findComments filters on
	 * exactly these fields, so the two must stay in step.
	 */
	public static void addComment(Post post, String comment, SaveCallback callback){
		
		Feedback feedback = new Feedback();
		feedback.put("content", comment);
		feedback.put("fromUser", ParseUser.getCurrentUser());
		feedback.put("toUser", post.getParseUser("user"));
		feedback.put("post", post);
		feedback.put("type", "comment");
		
		feedback.saveInBackground(callback);
		
	}
	
	
	
	/**
	 * Returns the post's comments oldest first with each author loaded; rows without content are
	 * left out.
	 */
	public static void findComments(Post post, com.parse.FindCallback<Feedback> callback){
		
		ParseQuery<Feedback> query = new ParseQuery<Feedback>(Feedback.class.getSimpleName());
		query.whereEqualTo("post", post);
		query.whereEqualTo("type", "comment");
		query.whereExists("content");
		query.include("fromUser");
		query.orderByAscending("createdAt");
		
		// network first, cache as fallback
		query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
		query.findInBackground(callback);
		
	}
	
	
	/**
	 * Fetches every Feedback row for the card's post and writes the tallies into the model. The
	 * model changes only on success, while the callback, if given, always gets the error or null.
	 */
	public static void loadFeedback(final CardModel model, final QueryCallback callback){
		
		final Post post = model.post;
		
		ParseQuery<Feedback> query = new ParseQuery<Feedback>(Feedback.class.getSimpleName());
		query.include("fromUser");
		query.whereExists("post");
		query.whereEqualTo("post", post);
		
		query.findInBackground(new com.parse.FindCallback<Feedback>() {
		    public void done(List<Feedback> feedbacks, ParseException e) {
		        if (e == null) {
		        	
		        	List<ParseUser> liker = new ArrayList<ParseUser>();
		        	int commentCount = 0;
		        	Feedback likeFeedback = null; 
		        	
		        	for(Feedback feedback : feedbacks){
		        		// Rows whose type is neither like nor comment are neither counted nor
		        		// listed.
		        		if(feedback.getString("type").equals("like")){
		        			//who liked
		        			liker.add(feedback.getParseUser("fromUser"));
		        			
		        			// The current user's like is found by comparing usernames; if several
		        			// rows match, the last one in the list is kept.
		        			if(ParseUser.getCurrentUser()!=null && feedback.getParseUser("fromUser").getString("username").equals(ParseUser.getCurrentUser().getString("username"))){
		        				//current user liked
		        				likeFeedback = feedback;
		        			}
		        			
		        		}else if(feedback.getString("type").equals("comment")){
		        			commentCount++;
		        			
		        		}
		        	}
		        	
		        	// A fresh list replaces model.liker on each call, so repeated loads don't
		        	// accumulate likers.
		        	model.liker = liker;
		        	model.commentCount = commentCount;
		        	model.likeFeedback = likeFeedback;
		        	
		        }
		        
		       if(callback != null){
		        callback.onQueryResult(e);
		       }
		       
		    }

			
		});
		
	}
	
	
	
	
	
	
	
	
	/**
	 * Returns null for a null post. Otherwise it copies display fields into a new card with type
	 * and state 1, and builds image URLs by prefixing the stored thumbnail and image paths with
	 * OctoryPostPhotoClient.endpoint.
	 */
	public static CardModel toCardModel(Post post){
		
		CardModel card = null;
		
		if(post != null){
			
			card = new CardModel();
			card.post = post;
			card.parseObjectId = post.getObjectId();
			
			card.type = 1;
			card.state = 1;
			
			card.date = post.getDate("photoDate");
			
			
			ParseGeoPoint geoPoint = post.getParseGeoPoint("imgLocation");
			// Without a geo point the card keeps CardModel's default coordinates, and the place
			// built below copies those same values.
			if(geoPoint != null){
				card.latitude = geoPoint.getLatitude();
				card.longitude = geoPoint.getLongitude(); 
			}
			
			card.user = post.getParseUser("user");
			
			card.posts = post.getList("posts");
			
			
			
			card.thumbUrl = OctoryPostPhotoClient.endpoint + post.getString("thumbnail");
			
			card.oriImgUrl = OctoryPostPhotoClient.endpoint + post.getString("image");
			
			// A story is created only when the post has a message.
			card.story = post.getString("message")!=null? new MediaStory(post.getString("message"), card):null;
			
			if(post.getString("placeName") != null){
				card.location = post.getString("placeName");
				
				CachePlace place = new CachePlace();
				// Only the text before the first newline becomes the place name, while
				// card.location keeps the whole value. For example, "Cafe\nMain St" gives the
				// name "Cafe".
				place.name = post.getString("placeName").split("\\n")[0];
				
				place.cacheProvider = post.getString("provider");
				place.placeId = post.getLong("placeId");
				place.location = new com.ellevan.model.Location();
				place.location.latitude = card.latitude;
				place.location.longitude = card.longitude;
				
				card.places = new ArrayList<CachePlace>();
				card.places.add(place);
			}
			
			
			
		}
		
		return card;
	}
	
	/**
	 * Keeps null as null and maps each post one to one, so a null element becomes a null card at
	 * the same index.
	 */
	public static List<CardModel> toCardModels(List<Post> posts){
		
		List<CardModel> cards;
		
		if(posts == null){
			cards = null;
		}else{
			
			cards = new ArrayList<CardModel>();
			
			for(Post p : posts){
				cards.add(toCardModel(p));
			}
			
		}
		
		return cards;
	}
		
	

}

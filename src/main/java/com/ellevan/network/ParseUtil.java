package com.ellevan.network;

import android.app.Activity;
import android.location.Location;
import android.text.TextUtils;

import com.parse.DeleteCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseQuery;
import com.parse.ParseQuery$16;
import com.parse.ParseQuery$17;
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
	 * Shared by getMainPosts and getNearbyPosts, so changing it changes the page size of both
	 * queries.
	 */
	public  static int pageSize = 200;
	/**
	 * Used only by getNearbyPosts, where it is divided by ParseGeoPoint.a before being put in the
	 * query.
	 */
	public  static int nearbyRadius = 5000;
	
	public static List<CardModel> getMainPosts(){
		
		ParseQuery<Post> query = ParseQuery.a(Post.class.getSimpleName());
		
		query.a("isMainPost", true);
		query.b("user");
		query.e("createdAt");
		query.a(pageSize);
		
		List<Post> posts;
		List<CardModel> cache = new ArrayList<CardModel>();
		
		// A ParseException is only logged, so callers get an empty list rather than an error.
		try {
			posts = query.b();
			cache = toCardModels(posts);
		
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return cache;
	}
	
	
	
	
	
	public static List<CardModel> getNearbyPosts(Activity activity){
		
		MediaLocation location = new MediaLocation(activity);
		Location l = location.getBestLastLocation();
		// Without a last known location no query is made and the method falls through to the empty
		// list below.
		if(l != null){
		
		List<CardModel> cache;
		
		ParseQuery<Post> query = ParseQuery.a(Post.class.getSimpleName());
		query.a("isMainPost", true);
		
		ParseGeoPoint point= new ParseGeoPoint(l.getLatitude(), l.getLongitude());
		double radiansDistance = nearbyRadius / ParseGeoPoint.a;
		query.a("imgLocation", "$nearSphere", point);
		query.a("imgLocation", "$maxDistance", radiansDistance);
		query.b("user");
		query.a(pageSize);
		
		List<Post> posts;
		try {
			posts = query.b();
			cache = toCardModels(posts);
			
			return cache;
		
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		}
		
		
		// Reached when there is no location or when the query fails; callers cannot tell these
		// apart from an area with no posts.
		return new ArrayList<CardModel>();
		
	
		
	}
	
	public static void fetchPost(final String parseObjectId, final GetCallback<CardModel> callback){
		
		ParseQuery<Post> query = ParseQuery.a(Post.class.getSimpleName());
		query.a("objectId", parseObjectId);
		query.b("user");
		
		com.parse.GetCallback<Post> getPostCallback = new com.parse.GetCallback<Post>() {
		    public void a(Post post, ParseException e) {
		        // A missing post reaches the callback as a null CardModel, with the ParseException
		        // passed through unchanged.
		        callback.a(toCardModel(post), e);
		    }
		};
		
		ParseUser user = ParseUser.f();
		query.a(new ParseQuery$17(query, user), getPostCallback);
		
	}
	
	public static CardModel getPost(String parseObjectId){
		
		ParseQuery<Post> query = ParseQuery.a(Post.class.getSimpleName());
		query.a("objectId", parseObjectId);
		query.b("user");
		
		// Stays null when the lookup fails or finds no post, because toCardModel returns null for
		// a null post.
		CardModel cache = null;
		try {
			ParseUser user = ParseUser.f();
			query.g = System.nanoTime();
			Post p = (Post) Parse.a(query.a(new ParseQuery$16(query, user)));
			cache = toCardModel(p);
			
		} catch (ParseException e) {
			
			e.printStackTrace();
		}
		
		return cache;
	}
	
	public static void loadSubPosts(Post mainPost, FindCallback<CardModel> callback){
		
		List<String> objectIds = new ArrayList<String>();
		
		List<Post> subPosts = mainPost.h("posts");
		
		// With no "posts" entry the callback gets a null list and an exception, and no query is
		// issued.
		if(subPosts == null){
			
			callback.a(null, new ParseException("Sub posts are not exist.", new Throwable()));
			
		}else{
			
			for (Post p : subPosts) {
				objectIds.add(p.v());
			}
			
		ParseQuery<Post> query = ParseQuery.a(Post.class.getSimpleName());
		query.a("objectId", objectIds);
		query.b("user");
		query.d("photoDate");
		
		query.a(new com.parse.FindCallback<Post>() {
		    public void a(List<Post> foundPosts, ParseException e) {
		    	// foundPosts may be null on error; toCardModels then hands null to the callback.
		    	callback.a(toCardModels(foundPosts), e);
		        
		    }
		});
		
		}
		
	}
	
	public static List<CardModel> getSubPosts(Post mainPost){
		
		List<CardModel> cache;
		List<String> objectIds = new ArrayList<String>();
		
		// An empty list means the main post has no "posts" entry; null means the query failed.
		// Callers must handle both.
		if(mainPost.h("posts") == null){
			
			cache = new ArrayList<CardModel>();
			
		}else{
			for (Object p : mainPost.h("posts")) {
				objectIds.add(((Post) p).v());
			}
			
		
		ParseQuery<Post> query = ParseQuery.a(Post.class.getSimpleName());
		query.a("objectId", objectIds);
		query.b("user");
		query.d("photoDate");
		
		List<Post> mainPosts;
		try {
			mainPosts = query.b();
			cache = toCardModels(mainPosts);
		} catch (ParseException e) {
			
			e.printStackTrace();
			cache = null;
		}
		
		}
		
		return cache;
	}
	
	
	
	public static void uploadPost(final Activity activity, final List<CardModel> cards, final Place place, 
			final String caption, final SaveCallback callback){
		
		// With no cards nothing is uploaded and the callback is never called.
		if(cards==null || cards.size()==0){
			
		}else if(cards.size() == 1){
			
			final CardModel model = cards.get(0);
			
			final TypedFile typedFile = new TypedFile(model.getMimeType(), model.filePath);
			
			OctoryPostPhotoClient.getService().post(typedFile, OctoryClient.FacebookHelper.getAccessToken(), new Callback<OctoryPostPhotoClient.PhotoPath>() {
				@Override
				public void success(OctoryPostPhotoClient.PhotoPath t, Response response) {
					
					MediaLocation mLocation = new MediaLocation(activity);
					Location location = mLocation.getBestLastLocation();
					
					// With no last known location, latitude and longitude are stored as 0. With no
					// place, its name, geo point and provider are null and its id is 0.
					Post post = new Post(ParseUser.f(), t.original, t.thumb, 
							caption, 
							
							place==null?null : place.name,
							model.date, 
							
							location==null?0:location.getLatitude(), 
							location==null?0:location.getLongitude(), 
							
							place==null? null : new ParseGeoPoint(place.location.latitude, place.location.longitude),
							place==null? 0: place.id, 
							place==null? null: place.provider);
					post.a((callback));
					
					
				}
				@Override
				public void failure(RetrofitError error) {
					callback.a(new ParseException(error));
					Log8.c(error);
				}
			});
			
			
			
		}else{
			
			// The main post reuses the upload of the first card, so the first image is sent only
			// once.
			final CardModel model = cards.get(0);
			
			final TypedFile typedFile = new TypedFile(model.getMimeType(), model.filePath);
			
			OctoryPostPhotoClient.getService().post(typedFile, OctoryClient.FacebookHelper.getAccessToken(), new Callback<OctoryPostPhotoClient.PhotoPath>() {
				@Override
				public void success(OctoryPostPhotoClient.PhotoPath t, Response response) {
					
					MediaLocation mLocation = new MediaLocation(activity);
					Location location = mLocation.getBestLastLocation();
					
					final Post post = new Post(ParseUser.f(), t.original, t.thumb, 
							caption, 
							
							place==null?null : place.name,
							model.date, 
							
							location==null?0:location.getLatitude(), 
							location==null?0:location.getLongitude(), 
							
							place==null? null : new ParseGeoPoint(place.location.latitude, place.location.longitude),
							place==null? 0: place.id, 
							place==null? null: place.provider);
					
					// every card becomes a sub post that is added to the main post once saved
					for(int i=0; i<cards.size(); i++){
						
						final CardModel model = cards.get(i); 
						MediaStory story = MediaManager.getStory(model);
						final String title = story!=null && !TextUtils.isEmpty(story.title)? story.title:"";
						
						// The first card's sub post reuses the main upload result t, while every
						// other card is uploaded separately below.
						if(i==0){
							
							Location location2 = model.getLocation();
							CachePlace place2 = model.getCachePlace();
							
							// The latitude and longitude come from the device location read once
							// for the main post, but the geo point comes from each card's own
							// location.
							final Post savedPost = new Post(ParseUser.f(), false, t.original, t.thumb,
									title, 
									place2==null?null :place2.name,
									model.date, 
									location==null?0:location.getLatitude(), 
									location==null?0:location.getLongitude(), 
									
									location2==null? null : new ParseGeoPoint(location2.getLatitude(), location2.getLongitude()),
									place2==null? 0: place2.placeId, 
									place2==null? null: place2.cacheProvider);
							savedPost.a(new SaveCallback() {
								
								@Override
								public void a(ParseException e) {
									
									
									// A sub post is attached to the main post only after its own
									// save callback runs, and post.z() runs on every such
									// callback, including when e is set.
									post.b("posts", savedPost);
									
							        post.z();
								}
							});
							
						}else{
							
							
							final TypedFile typedFile = new TypedFile(model.getMimeType(), model.filePath);
							
							OctoryPostPhotoClient.getService().post(typedFile, OctoryClient.FacebookHelper.getAccessToken(), new Callback<OctoryPostPhotoClient.PhotoPath>() {
								@Override
								public void success(OctoryPostPhotoClient.PhotoPath t, Response response) {
									Location location2 = model.getLocation();
									CachePlace place2 = model.getCachePlace();
									final Post savedPost = new Post(ParseUser.f(), false, t.original, t.thumb,
											title, 
											place2==null?null :place2.name,
											model.date, 
											
											location==null?0:location.getLatitude(), 
											location==null?0:location.getLongitude(), 
											
											location2==null? null : new ParseGeoPoint(location2.getLatitude(), location2.getLongitude()),
											place2==null? 0: place2.placeId, 
											place2==null? null: place2.cacheProvider);
									
									savedPost.a(new SaveCallback() {
										
										@Override
										public void a(ParseException e) {
											
											post.b("posts", savedPost);
											
									        post.z();
										}
									});
									
								}
								@Override
								public void failure(RetrofitError error) {
									callback.a(new ParseException(error));
									Log8.c(error);
								}
							});
							
						}
						
					}
					
					
					// The loop above only starts the sub-post saves and uploads, so this line does
					// not wait for any sub post to be attached.
					post.a((callback));
					
					
				}
				@Override
				public void failure(RetrofitError error) {
					callback.a(new ParseException(error));
					Log8.c(error);
				}
			});
			
		}
		
		
		
		
	}
	
	

	public static void deletePost(Post post, DeleteCallback callback){
		
		post.a(callback);
		
	}
	
	
	
	/**
	 * Returns the Feedback built here no matter what outcome is later reported to the callback.
	 */
	public static Feedback likePost(Post post, SaveCallback callback){
		
		Feedback feedback = new Feedback();
		
		feedback.a("fromUser", ParseUser.f());
		feedback.a("toUser", post.n("user"));
		feedback.a("post", post);
		feedback.a("type", (Object) "like");
		
		feedback.a(callback);
		
		return feedback;
		
	}
	
	public static void removeFeedback(Feedback feedback, DeleteCallback callback){
		
		feedback.a(callback);
		
	}
	
	
	public static void addComment(Post post, String comment, SaveCallback callback){
		
		Feedback feedback = new Feedback();
		feedback.a("content", (Object) comment);
		feedback.a("fromUser", ParseUser.f());
		feedback.a("toUser", post.n("user"));
		feedback.a("post", post);
		feedback.a("type", (Object) "comment");
		
		feedback.a(callback);
		
	}
	
	
	
	public static void findComments(Post post, com.parse.FindCallback<Feedback> callback){
		
		ParseQuery<Feedback> query = new ParseQuery<Feedback>(Feedback.class.getSimpleName());
		query.a("post", post);
		query.a("type", "comment");
		query.c("content");
		query.b("fromUser");
		query.d("createdAt");
		
		// network first, cache as fallback
		ParseQuery.CachePolicy policy = ParseQuery.CachePolicy.NETWORK_ELSE_CACHE;
		ParseQuery.b(false);
		query.a(false);
		query.h = policy;
		query.a(callback);
		
	}
	
	
	/**
	 * On success this rebuilds model.liker, commentCount and likeFeedback from every Feedback on
	 * the post. On error the model is left untouched.
	 */
	public static void loadFeedback(final CardModel model, final QueryCallback callback){
		
		final Post post = model.post;
		
		ParseQuery<Feedback> query = new ParseQuery<Feedback>(Feedback.class.getSimpleName());
		query.b("fromUser");
		query.c("post");
		query.a("post", post);
		
		query.a(new com.parse.FindCallback<Feedback>() {
		    public void a(List<Feedback> feedbacks, ParseException e) {
		        if (e == null) {
		        	
		        	List<ParseUser> liker = new ArrayList<ParseUser>();
		        	int commentCount = 0;
		        	Feedback likeFeedback = null; 
		        	
		        	for(Feedback feedback : feedbacks){
		        		// Only "like" and "comment" are counted; any other type is skipped.
		        		if(feedback.f("type").equals("like")){
		        			//who liked
		        			liker.add(feedback.n("fromUser"));
		        			
		        			// The current user's like is matched by username, not by object. If
		        			// there are several, the last one in the results wins.
		        			if(ParseUser.f()!=null && feedback.n("fromUser").f("username").equals(ParseUser.f().f("username"))){
		        				//current user liked
		        				likeFeedback = feedback;
		        			}
		        			
		        		}else if(feedback.f("type").equals("comment")){
		        			commentCount++;
		        			
		        		}
		        	}
		        	
		        	model.liker = liker;
		        	model.commentCount = commentCount;
		        	model.likeFeedback = likeFeedback;
		        	
		        }
		        
		       // The callback is optional, and it gets e whether or not the query succeeded.
		       if(callback != null){
		        callback.a(e);
		       }
		       
		    }

			
		});
		
	}
	
	
	
	
	
	
	
	
	public static CardModel toCardModel(Post post){
		
		CardModel cache = null;
		
		// A null post gives a null CardModel, so lists built by toCardModels can contain null
		// entries.
		if(post != null){
			
			cache = new CardModel();
			cache.post = post;
			cache.parseObjectId = post.v();
			
			cache.type = 1;
			cache.state = 1;
			
			cache.date = post.m("photoDate");
			
			
			ParseGeoPoint pgp = post.o("imgLocation");
			if(pgp != null){
				cache.latitude = pgp.c;
				cache.longitude = pgp.d; 
			}
			
			cache.user = post.n("user");
			
			cache.posts = post.h("posts");
			
			
			
			MediaStory story = null;
			
			cache.thumbUrl = OctoryPostPhotoClient.endpoint + post.f("thumbnail");
			
			cache.oriImgUrl = OctoryPostPhotoClient.endpoint + post.f("image");
			
			// Story is set only when "message" exists; otherwise it stays null.
			cache.story = post.f("message")!=null? new MediaStory(post.f("message"), cache):story;
			
			if(post.f("placeName") != null){
				cache.location = post.f("placeName");
				
				CachePlace place = new CachePlace();
				// Only the text before the first newline becomes the place name, while
				// cache.location keeps the whole value. For example, "Cafe\nMain St" gives the
				// name "Cafe".
				place.name = post.f("placeName").split("\\n")[0];
				
				place.cacheProvider = post.f("provider");
				place.placeId = post.k("placeId");
				place.location = new com.ellevan.model.Location();
				// This copies the card's coordinates, which are not set here when "imgLocation" is
				// absent.
				place.location.latitude = cache.latitude;
				place.location.longitude = cache.longitude;
				
				cache.places = new ArrayList<CachePlace>();
				cache.places.add(place);
			}
			
			
			
		}
		
		return cache;
	}
	
	public static List<CardModel> toCardModels(List<Post> posts){
		
		List<CardModel> cache;
		
		// A null input gives null, not an empty list.
		if(posts == null){
			cache = null;
		}else{
			
			cache = new ArrayList<CardModel>();
			
			for(Post p : posts){
				cache.add(toCardModel(p));
			}
			
		}
		
		return cache;
	}
		
	

}

/*
 * Declares one method that maps a Glide Resource to another, given decode Options.
 */
package app.transform;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.Options;

public interface Transformation {

    Resource transform(Resource resource, Options options);

}

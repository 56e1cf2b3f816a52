package app.api;

import com.zaldavex.maker.model.AdsResponse;
import com.zaldavex.maker.model.CategoryList;
import com.zaldavex.maker.model.StyleTemplateJson;
import com.zaldavex.maker.model.TopicTemplateJson;

import i.g0;

import l.b_2;
import l.k0.d_2;
import l.k0.o;
import l.k0.t;

/**
 * Every method except fetchRaw resolves {link} under the same master folder. fetchRaw is given a
 * complete URL by its callers.
 */
public interface TemplateApi {
    @d_2("/dataphoto/covmker/master/data/heartcrown/config.json")
    b_2<CategoryList> fetchConfig();

    /**
     * These methods share a path and differ only in the type the body is read as.
     */
    @d_2("/dataphoto/covmker/master/{link}")
    b_2<CategoryList> fetchCategory(@o("link") String linkNew);

    @d_2("/dataphoto/covmker/master/{link}")
    b_2<AdsResponse> fetchAds(@o("link") String linkNew);

    @d_2
    b_2<g0> fetchRaw(@t String rawUri);

    @d_2("/dataphoto/covmker/master/{link}")
    b_2<StyleTemplateJson> fetchStyles(@o("link") String link);

    @d_2("/dataphoto/covmker/master/{link}")
    b_2<TopicTemplateJson> fetchTopics(@o("link") String link);

    @d_2("/dataphoto/covmker/master/{link}")
    b_2<CategoryList> fetchLinkedCategories(@o("link") String link);
}

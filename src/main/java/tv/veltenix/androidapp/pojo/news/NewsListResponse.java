package tv.veltenix.androidapp.pojo.news;

import java.util.ArrayList;

import tv.veltenix.androidapp.pojo.ResponseResult;

/**
 * Answer of news/list?: one page of news.
 */
public class NewsListResponse extends ResponseResult {
    private ArrayList<NewsItem> data;

    public ArrayList<NewsItem> getData() {
        return data;
    }

    /**
     * One news item: read count, title, picture (a full URL), the page it opens and its date
     * ("yyyy-MM-dd", the list groups by it).
     */
    public static class NewsItem {
        private int num;
        private String title;
        private String pic;
        private String http_address;
        private String time;

        public int getNum() {
            return num;
        }

        public String getTitle() {
            return title;
        }

        public String getPic() {
            return pic;
        }

        public String getHttp_address() {
            return http_address;
        }

        public String getTime() {
            return time;
        }
    }
}

/*
 * Rewrites HTML for display in a WebView. getNewContent uses Jsoup to make each img full width and
 * tags its parent. FullWebView wraps content in a page whose CSS removes side padding from those
 * tagged paragraphs.
 */
package com.belvovik.until;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlFormat {
	//将img标签的width改为100%、height改为auto，并给包含它的标签加上containImg类
	public static String getNewContent(String htmltext){
		// Null input returns null rather than an empty page.
		if (htmltext != null) {
		    Document doc= Jsoup.parse(htmltext);
		    Elements elements=doc.getElementsByTag("img");
		    for (Element element : elements) {
		        element.attr("width","100%").attr("height","auto");
		        element.parent().addClass("containImg");
		    }
		    // Jsoup wraps a fragment in html and body tags, so the result is a whole document.
		    return doc.toString();
		}
		return null;
	}
	//用带样式的完整html页面包裹内容
	public static String FullWebView(String htmltext){
		String head="<head>" +
		        "<style>img{width:100% !important;}" +
		        "p.containImg{padding-left:0px !important;padding-right:0px !important;}" +
		        "p{padding-left:10px !important;padding-right:10px !important;}" +
		        "</style></head>";
		return "<html>"+head+"<body style='margin:0;padding:0'>"+htmltext+"</body></html>";
	}
}

/*
 * Turns a directions response that is already parsed into a DOM Document into map data.
 * parseRoutePoints walks every step element in document order and appends three things for each
 * step: its start point, the points decoded from its encoded polyline, and its end point.
 * parseDistanceKm reads a metre count from the last distance element and rounds it to whole
 * kilometres. Both methods find children by tag name through indexOfChildNode, and neither keeps
 * state between calls.
 */
package app.listeners;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DirectionsXmlParser {
    /**
     * Returns the index of the first node in the list whose name equals pNodeName, or -1 when none
     * matches; callers pass the result straight to item().
     */
    public final int indexOfChildNode(NodeList pParentNodeList, String pNodeName) {
        for (int i = 0; i < pParentNodeList.getLength(); i++) {
            if (pParentNodeList.item(i).getNodeName().equals(pNodeName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns an empty list for a null document or one with no step elements. A lat or lng text
     * that is not a number makes Double.parseDouble throw out of this method.
     */
    public ArrayList<LatLng> parseRoutePoints(Document doc) {
        NodeList cRouteStepNodeList;
        int cNumberOfPoints;
        NodeList cParentNodeList;
        NodeList cChildNodeList;
        double cLatitude;
        double cLongitude;
        String stringLatitude;
        String stringLongitude;
        ArrayList<LatLng> rideRoutePoints = new ArrayList<>();
        if (doc != null) {
            cRouteStepNodeList = doc.getElementsByTagName("step");
            cNumberOfPoints = cRouteStepNodeList.getLength();
            if (cNumberOfPoints > 0) {
                for (int cStepIndex = 0; cStepIndex < cNumberOfPoints; cStepIndex++) {
                    cChildNodeList = cRouteStepNodeList.item(cStepIndex).getChildNodes();
                    cParentNodeList = cChildNodeList.item(indexOfChildNode(cChildNodeList, "start_location")).getChildNodes();
                    stringLatitude = cParentNodeList.item(indexOfChildNode(cParentNodeList, "lat")).getTextContent();
                    stringLongitude = cParentNodeList.item(indexOfChildNode(cParentNodeList, "lng")).getTextContent();
                    cLatitude = Double.parseDouble(stringLatitude);
                    cLongitude = Double.parseDouble(stringLongitude);
                    rideRoutePoints.add(new LatLng(cLatitude, cLongitude));
                    cChildNodeList = cRouteStepNodeList.item(cStepIndex).getChildNodes();
                    cParentNodeList = cChildNodeList.item(indexOfChildNode(cChildNodeList, "polyline")).getChildNodes();
                    String encodedPolyline = cParentNodeList.item(indexOfChildNode(cParentNodeList, "points")).getTextContent();

                    // Decode the encoded polyline of this step
                    int len = encodedPolyline.length();
                    int index = 0;
                    int lat = 0;
                    int lng = 0;
                    ArrayList<LatLng> poly = new ArrayList<LatLng>();

                    // Each pass decodes one point as two variable-length values, the latitude
                    // delta first and then the longitude delta.
                    while (index < len) {
                        int b;
                        int shift = 0;
                        int result = 0;
                        do {
                            // Subtracting 63 from each character gives a 6-bit chunk. Its low 5
                            // bits are data, placed at the next 5-bit offset with the least
                            // significant chunk first, and a chunk of 32 or more means another one
                            // follows. Example: 'A' is 65, so b is 2, no chunk follows, and result
                            // is 2.
                            b = ((int) encodedPolyline.charAt(index++) - 63);
                            result |= (b & 31) << shift;
                            shift += 5;
                        } while (b >= 32);
                        // The lowest bit carries the sign. An even result adds result/2, and an
                        // odd result adds the bitwise NOT of result/2. So 2 adds 1, and 3 adds ~1,
                        // which is -2. Each value is a delta added to the running total.
                        lat += (result & 1) != 0 ? ~(result >> 1) : result >> 1;
                        shift = 0;
                        result = 0;
                        do {
                            b = ((int) encodedPolyline.charAt(index++) - 63);
                            result |= (b & 31) << shift;
                            shift += 5;
                        } while (b >= 32);
                        lng += (result & 1) != 0 ? ~(result >> 1) : result >> 1;
                        // The running totals are in units of 1e-5 degrees, so a total of 1 becomes
                        // 0.00001 degrees.
                        poly.add(new LatLng(lat / 1e5, lng / 1e5));
                    }

                    // The decoded points go onto the route after this step's start point and
                    // before its end point.
                    for (int i = 0; i < poly.size(); i++) {
                        cLatitude = poly.get(i).latitude;
                        cLongitude = poly.get(i).longitude;
                        rideRoutePoints.add(new LatLng(cLatitude, cLongitude));
                    }
                    cChildNodeList = cRouteStepNodeList.item(cStepIndex).getChildNodes();
                    cParentNodeList = cChildNodeList.item(indexOfChildNode(cChildNodeList, "end_location")).getChildNodes();
                    stringLatitude = cParentNodeList.item(indexOfChildNode(cParentNodeList, "lat")).getTextContent();
                    stringLongitude = cParentNodeList.item(indexOfChildNode(cParentNodeList, "lng")).getTextContent();
                    cLatitude = Double.parseDouble(stringLatitude);
                    cLongitude = Double.parseDouble(stringLongitude);
                    rideRoutePoints.add(new LatLng(cLatitude, cLongitude));
                }
            }
        }
        return rideRoutePoints;
    }

    /**
     * Returns the distance in whole kilometres, rounded to the nearest one, when a distance is
     * found. It returns -1 when the document has no distance element, is null, or reading or
     * parsing the value throws. Example: 2499 m gives 2.499, which rounds to 2, and 2500 m rounds
     * half up to 3.
     */
    public int parseDistanceKm(Document doc) {
        int distanceInMetre;
        double dDistanceInKm;
        int distanceInKm;
        NodeList cDistanceNodeList;
        NodeList childNodeList;
        try {
            Node cNode = null;
            cDistanceNodeList = doc.getElementsByTagName("distance");
            if (cDistanceNodeList.getLength() > 0) {
                // Only the last distance element in document order is read; any earlier ones are
                // ignored.
                cNode = cDistanceNodeList.item(cDistanceNodeList.getLength() - 1);
            }
            if (cNode != null) {
                childNodeList = cNode.getChildNodes();
                Node distanceInMetreNode = childNodeList.item(indexOfChildNode(childNodeList, "value"));
                String distanceInMetreString = distanceInMetreNode.getTextContent();
                distanceInMetre = Integer.parseInt(distanceInMetreString);
                dDistanceInKm = distanceInMetre;
                dDistanceInKm /= 1000.0d;
                try
                {
                    distanceInKm = (int) Math.round(dDistanceInKm);
                    // Any distance under 500 m rounds to 0 and is reported as 1. For example, 400
                    // m gives 0.4, which rounds to 0 and becomes 1, so a found distance never
                    // yields 0.
                    if (distanceInKm == 0)
                    {
                        distanceInKm = 1;
                    }
                    return distanceInKm;
                }
                catch (Exception e)
                {
                    distanceInKm = -1;
                    return distanceInKm;
                }

            }
            else
            {
                return -1;
            }
        }
        catch (Exception e)
        {
            return -1;
        }
    }

}

/*
 * Paints multi-colour gradient fills into a rectangle as runs of four-cornered bands, handing each
 * band's Vertex points and two colours to fillGradientBounds. paintBorder chooses a painter from
 * border.fillType. paintCorners lays bands diagonally out from one corner, and that corner is
 * picked by the signs of the four fill fields. paintCentered lays bands in rings out from the
 * centre. Both painters treat bounds.width and bounds.height as the right and bottom coordinates,
 * not as sizes, and fall back to one fillGradientRect call when colorCount is not positive. Every
 * method returns 0.
 */
package com.quanelix.office;

import Snow.SNBD_EXTSTREAM;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Holds only static painting helpers. Their sole shared data is the BorderSpec and Rectangle
 * passed to each call.
 */
final class ShapeRenderer {

    /**
     * Paints only when angle is 100 and modifier is -45; any other pair leaves g2 untouched. Four
     * mutually exclusive sign tests on fillLeft/Right/Top/Bottom choose the corner the bands start
     * from. When left and right disagree, or top and bottom disagree, nothing is drawn. Returns 0.
     */
    static int paintCorners( Graphics2D g2, Rectangle bounds, BorderSpec border, SNBD_EXTSTREAM hutil ) {
        short nErr = 0;
        // The same four Vertex objects are rewritten for every band rather than allocated per
        // band, so fillGradientBounds receives the same array each time.
        final Vertex vertex[] = new Vertex[4]; 
        int type,i;
        for( i=0; i < vertex.length; i++ ) {
            vertex[i] = new Vertex();
        }
        int startcolor, endcolor;
 
        startcolor = border.startColor;
 
        endcolor = border.endColor;
        int num_colors;
        type = border.flags;
        short modifier = (short) border.modifier;
        int angle = border.angle;
        int width, height, num_bands, k;
        int startX, endX;
        int startY, endY;
        
        num_colors = border.colorCount;
        // Band size is the span divided by colorCount-1. For bounds x=0, y=0, width=100, height=60
        // and 3 colours this gives width=50 and height=30. With one colour, bandExtent returns 0
        // instead of dividing by zero.
        width = bandExtent( bounds.width - bounds.x, num_colors-1 );
        height = bandExtent( bounds.height - bounds.y, num_colors-1 );
        // Bit 8 of flags zeroes the start colour, but this only lasts until a band loop overwrites
        // startcolor from border.colors.
        if (8 == (border.flags & 8)) {
            startcolor = 0;
        }
        switch( angle ) {
            case 0:
                switch( modifier ) {
                    default:
                }
                break;
            // Angle 0 has an empty modifier switch, so only this case can paint.
            case 100:
                switch( modifier ) {
                    case -45:
                        
                        // Recomputes the same values as before the switch, so later edits to
                        // either place must stay in step.
                        width = bandExtent( bounds.width - bounds.x, num_colors-1 );
                        height = bandExtent( bounds.height - bounds.y, num_colors-1 );
                        // Every fill field is positive, so the bands start at the top-left corner
                        // and follow the diagonal to the bottom-right.
                        if ( border.fillLeft > 0 && border.fillRight > 0 
                                && border.fillTop > 0 && border.fillBottom > 0 ) {
                            // A colorCount of 1 passes this test, but both loops then run zero
                            // times and nothing is painted.
                            if( num_colors > 0 ) {
                                // Fills the part below the diagonal. In the 100x60, 3-colour
                                // example, i=0 gives (0,0),(0,60),(50,60),(50,30) and i=1 gives
                                // (50,30),(50,60),(100,60),(100,60).
                                for( i = 0; i < (num_colors-1); i++ ) {
            
                                    startX = bounds.x + ( ( i ) * width );
                                    startY = bounds.y + ( ( i ) * height );
                                    endY = bounds.height;
                                    vertex[0].x = startX;
                                    vertex[0].y = startY;
                                    vertex[1].x = startX;
                                    vertex[1].y = endY;
                                    vertex[2].x = bounds.x + ( ( i + 1 ) * width );
                                    vertex[2].y = endY; 
                                    vertex[3].x = bounds.x + ( ( i + 1 ) * width );
                                    vertex[3].y = bounds.y + ( ( i + 1 ) * height );
                                    // each band takes its colors from every second list entry, outermost band first
                                    num_bands = num_colors - i - 1;
                                    k = num_bands * 2;
                                    // num_bands is at least 1, so k is at least 2 and k-2 is never
                                    // negative. When k runs past the list, the colours of the
                                    // previous band, or the initial pair, are reused. In the
                                    // example, i=0 uses colors[4] and colors[2], and i=1 uses
                                    // colors[2] and colors[0].
                                    if( k < border.colors.length ) {
                                        endcolor = border.colors[k];
                                        startcolor = border.colors[k - 2];
                                    }
                                    // The end colour is passed before the start colour, matching
                                    // the order used by every band call in this file.
                                    fillGradientBounds( g2, vertex, endcolor, startcolor,0 );
                                }
                                // Fills the part above the diagonal with the same colour indices.
                                // In the example, i=0 gives (100,0),(0,0),(50,30),(100,30).
                                for( i = 0; i < (num_colors-1); i++ ) {
                                    startY = bounds.y + ( ( i ) * height );
                                    endX = bounds.width;
                                    vertex[0].x = endX;
                                    vertex[0].y = startY;
                                    vertex[1].x = bounds.x + ( ( i ) * width );
                                    vertex[1].y = bounds.y + ( ( i ) * height );
                                    vertex[2].x = bounds.x + ( ( i + 1 ) * width );
                                    vertex[2].y = bounds.y + ( ( i + 1 ) * height );
                                    vertex[3].x = endX;
                                    vertex[3].y = bounds.y + ( ( i + 1 ) * height );
                                    num_bands = num_colors - i - 1;
                                    k = num_bands * 2;
                                    if( k < border.colors.length ) {
                                        endcolor = border.colors[k];
                                        startcolor = border.colors[k - 2];
                                    }
                                    fillGradientBounds( g2, vertex, endcolor, startcolor,0 );
                                }
                            } else {
                                // With no colour count, one call covers the whole rectangle with
                                // the two border colours. The last two integers differ between
                                // corner cases and are passed through as they are.
                                fillGradientRect( g2, bounds, startcolor,
                                        endcolor, 2, 0, hutil );
                            }
                        }
                        // Every fill field is zero or negative, so the bands start at the
                        // bottom-right corner and step toward the top-left.
                        if( border.fillLeft <= 0 && border.fillRight <= 0 
                                && border.fillTop <= 0 && border.fillBottom <= 0 ) {
                            if( num_colors > 0 ) {
                                // Steps inward from the right and bottom edges. In the example,
                                // i=0 gives (0,60),(100,60),(50,30),(0,30) and i=1 gives
                                // (0,30),(50,30),(0,0),(0,0), covering the area left of and below
                                // the diagonal.
                                for( i = 0; i < (num_colors-1); i++ ) {
                                    startX = bounds.width - ( ( i ) * width );
                                    endX = bounds.x;
                                    endY = bounds.height - ( ( i ) * height );
                                    vertex[0].x = endX;
                                    vertex[0].y = endY;
                                    vertex[1].x = startX;
                                    vertex[1].y = endY;
                                    vertex[2].x = startX - width;
                                    vertex[2].y = endY - height;
                                    vertex[3].x = endX;
                                    vertex[3].y = endY - height;
                                    num_bands = num_colors - i - 1;
                                    k = num_bands * 2;
                                    if( k < border.colors.length ) {
                                        endcolor = border.colors[k];
                                        startcolor = border.colors[k - 2];
                                    }
                                    fillGradientBounds( g2, vertex, endcolor, startcolor,0 );
                                }
                                // Covers the area above the same diagonal. In the example, i=0
                                // gives (100,0),(100,60),(50,30),(50,0) and i=1 gives
                                // (50,0),(50,30),(0,0),(0,0).
                                for( i = 0; i < (num_colors-1); i++ ) {
                                    endY = bounds.height ;
                                    startX = bounds.width - ( ( i ) * width );
                                    vertex[0].x = startX;
                                    vertex[0].y = bounds.y;
                                    vertex[1].x = startX;
                                    vertex[1].y = endY - ( i * height );
                                    vertex[2].x = startX- width ;
                                    vertex[2].y = endY - ( ( i + 1 ) * height );
                                    vertex[3].x = startX - width;
                                    vertex[3].y = bounds.y;
                                    num_bands = num_colors - i - 1;
                                    k = num_bands * 2;
                                    if( k < border.colors.length ) {
                                        endcolor = border.colors[k];
                                        startcolor = border.colors[k - 2];
                                    }
                                    fillGradientBounds( g2, vertex, endcolor, startcolor,0 );
                                }
                            } else {
                                // Start and end colours are swapped relative to the top-left
                                // fallback, matching the reversed direction.
                                fillGradientRect( g2, bounds, endcolor,
                                        startcolor, 2, 0, hutil );
                            }
                        }
                        // Only left and right are positive, so the bands start at the bottom-left
                        // corner and follow the anti-diagonal up to the top-right.
                        if( border.fillLeft > 0 && border.fillRight > 0 
                                && border.fillTop <= 0 && border.fillBottom <= 0 ) {
                            if( num_colors > 0 ) {
                                // Covers the area above the anti-diagonal. In the example, i=0
                                // gives (0,0),(0,60),(50,30),(50,0) and i=1 gives
                                // (50,0),(50,30),(100,0),(100,0).
                                for( i = 0; i < (num_colors-1); i++ ) {
                                    startX = bounds.x + ( ( i ) * width );
                                    endX = bounds.x + ( ( i + 1 ) * width );
                                    startY = bounds.y ;
                                    endY = bounds.height- ( ( i ) * height );
                                    vertex[0].x = startX;
                                    vertex[0].y = startY;
                                    vertex[1].x = startX;
                                    vertex[1].y = endY;
                                    vertex[2].x = endX;
                                    vertex[2].y =  endY - ( height);
                                    vertex[3].x = endX;
                                    vertex[3].y = bounds.y;
                                    num_bands = num_colors - i - 1;
                                    k = num_bands * 2;
                                    if( k < border.colors.length ) {
                                        endcolor = border.colors[k];
                                        startcolor = border.colors[k - 2];
                                    }
                                    fillGradientBounds( g2, vertex, endcolor, startcolor,0 );
                                }
                                // Covers the area below the anti-diagonal, with startY stepping up
                                // from the bottom edge. In the example, i=0 gives
                                // (0,60),(100,60),(100,30),(50,30).
                                for( i = 0; i < (num_colors-1); i++ ) {
                                    startY = bounds.height- ( ( i ) * height );
                                    endY = bounds.height;
                                    startX = bounds.x + ( ( i ) * width );
                                    endX = bounds.width ;
                                    vertex[0].x = startX;
                                    vertex[0].y = startY;
                                    vertex[1].x = endX;
                                    vertex[1].y = startY;
                                    vertex[2].x = endX;
                                    vertex[2].y = endY - ( ( i + 1 ) * height );
                                    vertex[3].x = bounds.x + ( ( i+1 )*width );
                                    vertex[3].y = endY - ( ( i + 1 ) * height );
                                    num_bands = num_colors - i - 1;
                                    k = num_bands * 2;
                                    if( k < border.colors.length ) {
                                        endcolor = border.colors[k];
                                        startcolor = border.colors[k - 2];
                                    }
                                    fillGradientBounds( g2, vertex, endcolor, startcolor,0 );
                                }
                            } else {
                                // Uses the same colour order as the top-left fallback but a
                                // different last integer from it.
                                fillGradientRect( g2, bounds, startcolor,
                                        endcolor, 2, 1, hutil );
                            }
                        }
                        // Only top and bottom are positive, so the bands start at the top-right
                        // corner and follow the anti-diagonal down to the bottom-left.
                        if( border.fillLeft <= 0 && border.fillRight <= 0
                                && border.fillTop > 0 && border.fillBottom > 0 ) {
                            if( num_colors > 0 ) {
                                // Covers the area left of and above the anti-diagonal. In the
                                // example, i=0 gives (0,0),(100,0),(50,30),(0,30) and i=1 gives
                                // (0,30),(50,30),(0,60),(0,60).
                                for( i = 0; i < (num_colors-1); i++ ) {
                                    startX = bounds.x ;
                                    endX = bounds.width - ( ( i ) * width );
                                    startY = bounds.y + ( ( i ) * height );
                                    endY = bounds.y + ( ( i + 1) * height );
                                    vertex[0].x = startX;
                                    vertex[0].y = startY;
                                    vertex[1].x = endX;
                                    vertex[1].y = startY;
                                    vertex[2].x = endX- width ;
                                    vertex[2].y = endY ;
                                    vertex[3].x = bounds.x ;
                                    vertex[3].y = endY;
                                    num_bands = num_colors - i - 1;
                                    k = num_bands * 2;  
                                    if( k < border.colors.length ) {
                                        endcolor = border.colors[k];
                                        startcolor = border.colors[k - 2];
                                    }
                                    fillGradientBounds( g2, vertex, endcolor, startcolor,0 );
                                }
                                // Covers the area right of and below the anti-diagonal. In the
                                // example, i=0 gives (100,60),(100,0),(50,30),(50,60) and i=1
                                // gives (50,60),(50,30),(0,60),(0,60).
                                for( i = 0; i < (num_colors-1); i++ ) {
                                    startY =bounds.height;
                                    endY = bounds.y + ( ( i ) * height );
                                    startX = bounds.width- ( ( i ) * width );
                                    vertex[0].x = startX;
                                    vertex[0].y = startY;
                                    vertex[1].x = startX;
                                    vertex[1].y = endY ;
                                    vertex[2].x = startX - width ;
                                    vertex[2].y = ( endY + height );
                                    vertex[3].x = startX - width;
                                    vertex[3].y = startY;
                                    num_bands = num_colors - i - 1;
                                    k = num_bands * 2;
                                    if( k < border.colors.length ) {
                                        endcolor = border.colors[k];
                                        startcolor = border.colors[k - 2];
                                    }
                                    fillGradientBounds( g2, vertex, endcolor, startcolor,0 );
                                }
                            } else {
                                fillGradientRect( g2, bounds, endcolor,
                                        startcolor, 2, 1, hutil );
                            }
                        }
 
                        break;
                }
        }
 // nErr is never changed after its initialisation, so this returns 0.
 return (int)nErr;
    }

    /**
     * Paints nested rings around the centre of bounds. Each ring is made of four trapezoids: top,
     * left, right and bottom. Angle 0 and angle 100 both require modifier -45 and differ only in
     * which end of border.colors the innermost ring takes. Returns 0.
     */
    static int paintCentered( Graphics2D g, Rectangle bounds, BorderSpec border, SNBD_EXTSTREAM hutil ) {
        short nErr = 0;
        Vertex vertex[] = new Vertex[4]; 
        int type,i;
        for( i=0; i < vertex.length; i++ ) {
            vertex[i] = new Vertex();
        }
        int startcolor, endcolor;
 
        startcolor = border.startColor;
 
        endcolor = border.endColor;
        int num_colors;
        type = border.flags;
        short modifier = (short) border.modifier;
        int angle = border.angle;
        int width, height, num_bands, k;
        
        num_colors = border.colorCount;
         
         // As in paintCorners, this zeroed start colour only survives where the colour list does
         // not supply one.
         if ( 8 == ( border.flags & 8 ) ) {
            startcolor = 0;
        }

        // The divisor is doubled because rings grow outward from the centre in both directions.
        // For a 100x60 rectangle with 3 colours, each ring is 25 wide and 15 high.
        width = bandExtent( bounds.width - bounds.x, 2*(num_colors-1) );
        height = bandExtent( bounds.height - bounds.y, 2*(num_colors-1) );

        // The centre is the midpoint of the left and right coordinates, (50,30) in the example.
        // Integer division rounds it down.
        int xCordinate = ( bounds.x + bounds.width ) / 2;
        int yCordinate = ( bounds.y + bounds.height ) / 2;

        switch( angle ) {
            case 0:
                switch( modifier ) {
                    // Ring i spans distances i to i+1 band sizes from the centre. Ring 0 therefore
                    // collapses its inner edge to the centre point, so each piece is a triangle:
                    // the top piece is (50,30),(50,30),(75,15),(25,15).
                    case -45:
                        width = bandExtent( bounds.width - bounds.x, 2*(num_colors-1) );
                        height = bandExtent( bounds.height - bounds.y, 2*(num_colors-1) );
                        if( num_colors > 0 ) {
                            for( i = 0; i < (num_colors-1); i++ ) {
                                // top band
                                vertex[0].x = ( xCordinate - ( width * ( i  ) ) );
                                vertex[0].y = ( yCordinate - ( height * ( i  ) ) );
                                vertex[1].x = ( xCordinate + ( width * ( i  ) ) );
                                vertex[1].y = ( yCordinate - ( height * ( i  ) ) );
                                vertex[2].x = ( xCordinate + ( width * ( i+1 ) ) );
                                vertex[2].y = ( yCordinate - ( height * ( i+1 ) ) );
                                vertex[3].x = ( xCordinate - ( width * ( i+1 ) ) );
                                vertex[3].y = ( yCordinate - ( height * ( i+1 ) ) );
                                // The innermost ring (i=0) takes the highest colour indices and
                                // the outer rings take lower ones. With 3 colours, ring 0 uses
                                // colors[4] and colors[2], and ring 1 uses colors[2] and
                                // colors[0].
                                num_bands = num_colors-i-1;
                                k = num_bands * 2;
                                if( k < border.colors.length ) {
                                    endcolor = border.colors[k];
                                    startcolor = border.colors[k - 2];
                                }
                                fillGradientBounds( g, vertex, endcolor, startcolor, 0 );

                                // left band
                                vertex[0].x = ( xCordinate - ( width * ( i  ) ) );
                                // The left, right and bottom pieces reuse the colours picked for
                                // the top piece, so all four sides of a ring match.
                                vertex[0].y = ( yCordinate - ( height * ( i  ) ) );
                                vertex[1].x = ( xCordinate - ( width * ( i  ) ) );
                                vertex[1].y = ( yCordinate + ( height * ( i  ) ) );
                                vertex[2].x = ( xCordinate - ( width * ( i+1 ) ) );
                                vertex[2].y = ( yCordinate + ( height * ( i+1 ) ) );
                                vertex[3].x = ( xCordinate - ( width * ( i+1 ) ) );
                                vertex[3].y = ( yCordinate - ( height * ( i+1 ) ) );
                                fillGradientBounds( g, vertex, endcolor, startcolor, 0 );

                                // right band
                                vertex[0].x = ( xCordinate + ( width * ( i  ) ) );
                                vertex[0].y = ( yCordinate - ( height * ( i  ) ) );
                                vertex[1].x = ( xCordinate + ( width * ( i  ) ) );
                                vertex[1].y = ( yCordinate + ( height * ( i  ) ) );
                                vertex[2].x = ( xCordinate + ( width * ( i+1 ) ) );
                                vertex[2].y = ( yCordinate + ( height * ( i+1 ) ) );
                                vertex[3].x = ( xCordinate + ( width * ( i+1 ) ) );
                                vertex[3].y = ( yCordinate - ( height * ( i+1 ) ) );
                                fillGradientBounds( g, vertex, endcolor, startcolor, 0 );

                                // bottom band
                                vertex[0].x = ( xCordinate - ( width * ( i  ) ) );
                                vertex[0].y = ( yCordinate + ( height * ( i  ) ) );
                                vertex[1].x = ( xCordinate + ( width * ( i  ) ) );
                                vertex[1].y = ( yCordinate + ( height * ( i  ) ) );
                                vertex[2].x = ( xCordinate + ( width * ( i+1 ) ) );
                                vertex[2].y = ( yCordinate + ( height * ( i+1 ) ) );
                                vertex[3].x = ( xCordinate - ( width * ( i+1 ) ) );
                                vertex[3].y = ( yCordinate + ( height * ( i+1 ) ) );
                                fillGradientBounds( g, vertex, endcolor, startcolor, 0 );
                            }
                        } else {
                            // With no colour count, one call fills the whole rectangle using the
                            // last integer 7.
                            fillGradientRect( g, bounds, startcolor,
                                    endcolor, 2, 7, hutil );
                        }
                        break;

                    default:
                }
                break;
            case 100:
                switch( modifier ) {
                    // Uses the band sizes computed before the switch, which are the same values
                    // the angle 0 case recomputes.
                    case -45:
                        if( num_colors > 0 ) {
                            for( i = 0; i < (num_colors-1); i++ ) {

                                vertex[0].x = ( xCordinate - ( width * ( i  ) ) );
                                vertex[0].y = ( yCordinate - ( height * ( i  ) ) );
                                vertex[1].x = ( xCordinate + ( width * ( i  ) ) );
                                vertex[1].y = ( yCordinate - ( height * ( i  ) ) );
                                vertex[2].x = ( xCordinate + ( width * ( i+1 ) ) );
                                vertex[2].y = ( yCordinate - ( height * ( i+1 ) ) );
                                vertex[3].x = ( xCordinate - ( width * ( i+1 ) ) );
                                vertex[3].y = ( yCordinate - ( height * ( i+1 ) ) );
                                // Colour order is reversed from angle 0. Ring i takes colors[2i]
                                // as the end colour and colors[2i+2] as the start colour, so the
                                // innermost ring starts from the front of the list. The guard
                                // checks the larger index, which also keeps 2i in range.
                                if( (  i+1 ) * 2 < border.colors.length ) {
                                    endcolor = border.colors[(  i ) * 2];
                                    startcolor = border.colors[(  i+1 ) * 2];
                                }
                                fillGradientBounds( g, vertex, endcolor, startcolor, 0 );

                                vertex[0].x = ( xCordinate - ( width * ( i  ) ) );
                                vertex[0].y = ( yCordinate - ( height * ( i  ) ) );
                                vertex[1].x = ( xCordinate - ( width * ( i  ) ) );
                                vertex[1].y = ( yCordinate + ( height * ( i  ) ) );
                                vertex[2].x = ( xCordinate - ( width * ( i+1 ) ) );
                                vertex[2].y = ( yCordinate + ( height * ( i+1 ) ) );
                                vertex[3].x = ( xCordinate - ( width * ( i+1 ) ) );
                                vertex[3].y = ( yCordinate - ( height * ( i+1 ) ) );
                                fillGradientBounds( g, vertex, endcolor, startcolor, 0 );

                                vertex[0].x = ( xCordinate + ( width * ( i  ) ) );
                                vertex[0].y = ( yCordinate - ( height * ( i  ) ) );
                                vertex[1].x = ( xCordinate + ( width * ( i  ) ) );
                                vertex[1].y = ( yCordinate + ( height * ( i  ) ) );
                                vertex[2].x = ( xCordinate + ( width * ( i+1 ) ) );
                                vertex[2].y = ( yCordinate + ( height * ( i+1 ) ) );
                                vertex[3].x = ( xCordinate + ( width * ( i+1 ) ) );
                                vertex[3].y = ( yCordinate - ( height * ( i+1 ) ) );
                                fillGradientBounds( g, vertex, endcolor, startcolor, 0 );

                                vertex[0].x = ( xCordinate - ( width * ( i  ) ) );
                                vertex[0].y = ( yCordinate + ( height * ( i  ) ) );
                                vertex[1].x = ( xCordinate + ( width * ( i  ) ) );
                                vertex[1].y = ( yCordinate + ( height * ( i  ) ) );
                                vertex[2].x = ( xCordinate + ( width * ( i+1 ) ) );
                                vertex[2].y = ( yCordinate + ( height * ( i+1 ) ) );
                                vertex[3].x = ( xCordinate - ( width * ( i+1 ) ) );
                                vertex[3].y = ( yCordinate + ( height * ( i+1 ) ) );
                                fillGradientBounds( g, vertex, endcolor, startcolor, 0 );
                            }
                        } else {
                            // The colours are swapped relative to the angle 0 fallback, matching
                            // the reversed ring order.
                            fillGradientRect( g, bounds, endcolor,
                                    startcolor, 2, 7, hutil );
                        }
                        break;
                    default:
                }
                break;
        }

        return (int)nErr;
    }

    /**
     * Dispatches on fillType and ignores the painters' results, so it returns 0 whatever they
     * report.
     */
    static int paintBorder( Graphics2D g, Rectangle bounds, BorderSpec border, 
                                SNBD_EXTSTREAM hUtil ) {
        short nErr = 0;
 
        // Types 4 and 7 share paintEdges, 5 paints from a corner and 6 paints from the centre.
        switch( border.fillType ) {
            case 4:
            case 7:
                paintEdges( g, bounds, border, hUtil );
                break;
            case 5:
                paintCorners( g, bounds, border, hUtil );
                break;
            case 6:
                paintCentered( g, bounds, border, hUtil );
                break;
            // Any other fill type paints nothing.
            default:
        }
        return (int)nErr;
    }

    /**
     * Integer division drops the remainder, so span 101 over 2 bands gives 50. A band count of 0
     * yields 0 instead of throwing ArithmeticException. A negative count, which occurs when
     * colorCount is 0, yields a negative extent.
     */
    private static int bandExtent( int span, int bands ) {
        return bands == 0 ? 0 : span / bands;
    }
}

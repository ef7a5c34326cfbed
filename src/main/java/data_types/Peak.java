package data_types;

/**
 * A block of significant SNPs of a snpdiff file.
 */
public class Peak extends AbstractPeak<Snp> {
	public Peak(int start_snp_number) {
		super(start_snp_number);
	}
}
